/*
 * Plays each chunk of TTS audio bytes emitted into a flow, one after another. emit writes the
 * bytes to a cache file, plays them with MediaPlayer and suspends until playback completes. As a
 * result, the flow's next emit waits for the current clip to finish.
 */
package com.welbenex.vision.app.ui.aichat

import android.content.Context
import android.media.MediaPlayer
import android.util.Log

import java.io.File
import java.io.IOException

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class TtsAudioCollector(private val context: Context) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) { playAudioBytes(context, value) }
}

/**
 * 将音频字节写入缓存文件，用系统 MediaPlayer 播放，播放结束（或协程取消）后释放播放器。
 */
private suspend fun playAudioBytes(context: Context, bytes: ByteArray) {
    // Every call uses the same file name, overwriting the previous clip; this works because emits
    // run one at a time.
    val file = File(context.cacheDir, "ai_tts.wav")
    withContext(Dispatchers.IO) { file.writeBytes(bytes) }
    val player = MediaPlayer()
    try {
        player.setDataSource(file.absolutePath)
        player.prepare()
        // Suspends until the completion listener resumes it; if the coroutine is cancelled
        // instead, the finally block still releases the player.
        suspendCancellableCoroutine<Unit> { cont ->
            player.setOnCompletionListener { cont.resume(Unit) }
            player.start()
        }
    } catch (e: IOException) {
        // 音频无法解码时不播放
        Log.w("AiChatTts", "play failed: ${e.message}")
    } finally {
        player.release()
    }
}

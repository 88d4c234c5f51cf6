/*
 * Downloads a remote video on the IO dispatcher and writes it into a new MediaStore video entry,
 * returning that entry's content Uri inside a Result. The public suspend function wraps the
 * private worker so any exception becomes a failed Result instead of being thrown. The worker
 * first inserts an empty entry, then streams the HTTP body into it, and deletes the entry if
 * anything after the insert fails.
 */
package com.welbenex.vision.app.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.IOException
import java.net.URL
import java.util.Locale
import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将远程视频 URL 拉取并写入系统相册。
 */
object VideoSaveUtil {

    suspend fun saveVideoToGallery(context: Context, videoUrl: String): Result<Uri> = withContext(Dispatchers.IO) {
        runCatching {
            saveVideoUrlToGallery(context, videoUrl)
        }
    }

    private fun saveVideoUrlToGallery(context: Context, videoUrl: String): Uri {
        // The name is built from epoch milliseconds, so 1700000000000 gives
        // "vision_video_1700000000000.mp4".
        val fileName = FALLBACK_DISPLAY_NAME.format(Locale.US, System.currentTimeMillis())
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            // RELATIVE_PATH exists only from API 29, so older devices omit it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
            }
        }

        val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Declared outside the try so the catch can delete a half-written entry.
        var insertedUri: Uri? = null
        try {
            insertedUri = context.contentResolver.insert(collection, values)
                ?: throw IOException("无法创建视频条目")

            val uri = insertedUri

            context.contentResolver.openOutputStream(uri)?.use { output ->
                URL(videoUrl).openConnection().apply {
                    // Timeouts are 20 s to connect and 30 s per stalled read.
                    connectTimeout = CONNECT_TIMEOUT_MS
                    readTimeout = READ_TIMEOUT_MS
                    doInput = true
                    connect()
                }.getInputStream().use { input ->
                    input.copyTo(output)
                }
            } ?: throw IOException("无法打开输出流")

            return uri
        } catch (e: Exception) {
            // 写入失败时删除已创建的空条目
            insertedUri?.let { context.contentResolver.delete(it, null, null) }
            throw e
        }
    }

    private const val CONNECT_TIMEOUT_MS = 20_000
    private const val READ_TIMEOUT_MS = 30_000

    /** 保存视频时使用的文件名模板，参数为当前时间戳。 */
    private const val FALLBACK_DISPLAY_NAME = "vision_video_%d.mp4"
}

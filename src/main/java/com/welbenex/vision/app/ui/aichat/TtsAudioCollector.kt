package com.welbenex.vision.app.ui.aichat

import android.content.Context

import kotlinx.coroutines.flow.FlowCollector

/**
 * Each audio chunk from the flow is played as it arrives; emit suspends for as long as
 * playAudioBytes takes.
 */
private class TtsAudioCollector(private val context: Context) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) { playAudioBytes(context, value) }
}

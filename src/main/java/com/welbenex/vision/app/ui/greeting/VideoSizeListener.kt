/*
 * Tracks whether the player's video is taller than wide, writing the answer into a shared Compose
 * MutableState so that readers recompose.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/**
 * 视频尺寸监听器
 */
internal class VideoSizeListener(
    private val isPortraitVideo: MutableState<Boolean>,
) : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Zero sizes are skipped and the last value is kept; 1080x1920 gives true, while a square
        // gives false.
        if (videoSize.width > 0 && videoSize.height > 0) {
            isPortraitVideo.value = videoSize.height > videoSize.width
        }
    }
}

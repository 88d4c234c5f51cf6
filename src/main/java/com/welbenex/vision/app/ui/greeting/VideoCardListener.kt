/*
 * A player listener that records in shared Compose state whether the video is taller than it is
 * wide, ignoring zero sizes reported before the dimensions are known.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

class VideoCardListener internal constructor(
    private val isPortraitVideo: MutableState<Boolean>
) : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        if (videoSize.width > 0 && videoSize.height > 0) {
            // For example, 1080×1920 gives true, while a square frame gives false.
            isPortraitVideo.value = videoSize.height > videoSize.width
        }
    }
}

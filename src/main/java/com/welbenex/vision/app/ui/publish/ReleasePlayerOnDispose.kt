/*
 * Releases the given ExoPlayer when its DisposableEffect leaves composition or restarts.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ReleasePlayerOnDispose(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}

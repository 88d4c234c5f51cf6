/*
 * Releases the given ExoPlayer when Compose disposes the effect that returned this result.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerReleaseEffect(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}

/*
 * Releases the given ExoPlayer when the Compose effect that returned this result is disposed.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}

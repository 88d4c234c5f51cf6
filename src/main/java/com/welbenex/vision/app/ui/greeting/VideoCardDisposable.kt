/*
 * Cleanup result for a DisposableEffect: when the effect leaves composition, it detaches the
 * listener from the player.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class VideoCardDisposable(
    private val player: ExoPlayer,
    private val listener: VideoCardListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}

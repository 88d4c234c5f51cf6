/*
 * Detaches the main video listener and releases the main player when its Compose effect is
 * disposed; the released player cannot be used again.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class MainPlayerDisposable(
    private val mainPlayer: ExoPlayer,
    private val listener: MainPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        mainPlayer.removeListener(listener)
        mainPlayer.release()
    }
}

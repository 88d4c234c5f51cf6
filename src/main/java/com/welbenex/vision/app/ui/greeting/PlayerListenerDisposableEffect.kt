/*
 * Detaches a VideoSizeListener from its ExoPlayer when the owning Compose effect is disposed, so
 * the listener stops receiving player callbacks.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerListenerDisposableEffect(
    private val player: ExoPlayer,
    private val listener: VideoSizeListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}

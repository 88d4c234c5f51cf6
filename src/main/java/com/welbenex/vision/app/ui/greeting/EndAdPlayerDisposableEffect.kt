/*
 * Releases the given ExoPlayer when the Compose effect that returned this result leaves
 * composition, freeing the player's resources.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class EndAdPlayerDisposableEffect(
    private val endAdPlayer: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        endAdPlayer.release()
    }
}

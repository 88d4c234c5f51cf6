/*
 * Cleans up the background music player when its Compose effect is disposed, detaching the
 * listener before releasing the player.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class BgmPlayerDisposable(
    private val bgmPlayer: ExoPlayer,
    private val listener: BgmPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        bgmPlayer.removeListener(listener)
        bgmPlayer.release()
    }
}

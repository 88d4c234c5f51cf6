/*
 * Mirrors the background music player's playing flag into a Compose state, so anything reading it
 * recomposes when playback starts or stops.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

internal class BgmPlayerListener(
    private val isCoverBgmPlayingState: MutableState<Boolean>
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isCoverBgmPlayingState.value = isPlaying
    }
}

/*
 * Watches the main player while the patch ad is shown and hands over to the main video callback
 * when the ad ends, goes idle or fails. It also mirrors the playing flag into a Compose state. The
 * show flag and the play callback are read through State objects at callback time, so each event
 * sees their current values rather than those at construction.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class MainPlayerListener(
    private val latestShowPatchAdState: State<Boolean>,
    private val latestPlayMainVideoState: State<() -> Unit>,
    private val mainPlayer: ExoPlayer,
    private val isVideoPlayingState: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // While the show flag is false, playback state changes do nothing here.
        if (!latestShowPatchAdState.value) return
        // An ended or idle patch ad hands over to the main video right away.
        if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
            latestPlayMainVideoState.value.invoke()
        } else {
            // Other states, such as buffering or ready, leave the decision to
            // switchToMainVideoIfPatchFinished.
            switchToMainVideoIfPatchFinished(
                mainPlayer = mainPlayer,
                latestShowPatchAdState = latestShowPatchAdState,
                latestPlayMainVideoState = latestPlayMainVideoState
            )
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isVideoPlayingState.value = isPlaying
        // The playing flag is updated on every change, but only a stop triggers the handover
        // check.
        if (!isPlaying) {
            switchToMainVideoIfPatchFinished(
                mainPlayer = mainPlayer,
                latestShowPatchAdState = latestShowPatchAdState,
                latestPlayMainVideoState = latestPlayMainVideoState
            )
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Errors while the show flag is false are not handled by this listener.
        if (!latestShowPatchAdState.value) return
        latestPlayMainVideoState.value.invoke()
    }
}

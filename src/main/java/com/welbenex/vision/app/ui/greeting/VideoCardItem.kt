/*
 * Feeds the main player and the patch ad states into VideoCard as one lazy list item, and wires
 * its skip action to playMainVideo.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class VideoCardItem(
    private val mainPlayer: ExoPlayer,
    private val mainVideoUrl: String,
    private val hasSwitchedToMainVideoState: MutableState<Boolean>,
    private val isVideoPlayingState: MutableState<Boolean>,
    private val showPatchAdState: MutableState<Boolean>,
    private val canSkipPatchAdState: MutableState<Boolean>,
    private val patchAdCountdownState: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Each state is read during composition, so a change to any of them, such as the countdown
        // dropping from 5 to 4, recomposes the card.
        VideoCard(
            player = mainPlayer,
            isVideoPlaying = isVideoPlayingState.value,
            showPatchAd = showPatchAdState.value,
            canSkipPatchAd = canSkipPatchAdState.value,
            patchAdCountdown = patchAdCountdownState.intValue,
            onSkipPatchAd = {
                playMainVideo(
                    mainVideoUrl = mainVideoUrl,
                    mainPlayer = mainPlayer,
                    hasSwitchedToMainVideoState = hasSwitchedToMainVideoState,
                    showPatchAdState = showPatchAdState,
                    canSkipPatchAdState = canSkipPatchAdState
                )
            }
        )
    }
}

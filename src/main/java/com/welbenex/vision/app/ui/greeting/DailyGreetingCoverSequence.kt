/*
 * Runs the cover's exit as one suspending sequence. It marks the cover as fading, stops the
 * background music, waits, hides the cover and then hands every playback argument on to
 * startPlaybackFlow. The states passed in are shared with the composables that read them, so each
 * assignment here drives what is on screen.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.welbenex.vision.app.data.model.DailyGreetingPayload
import kotlinx.coroutines.delay

// Fades the cover out together with its background music, then starts the ad/main video flow.
internal suspend fun runCoverSequence(
    coverFadingState: MutableState<Boolean>,
    bgmPlayer: ExoPlayer,
    isCoverBgmPlayingState: MutableState<Boolean>,
    showCoverState: MutableState<Boolean>,
    greeting: DailyGreetingPayload?,
    patchAdUrl: String,
    mainPlayer: ExoPlayer,
    hasStartedPlaybackFlowState: MutableState<Boolean>,
    patchAdCountdownState: MutableIntState,
    canSkipPatchAdState: MutableState<Boolean>,
    showPatchAdState: MutableState<Boolean>,
    hasSwitchedToMainVideoState: MutableState<Boolean>,
    mainVideoUrl: String
) {
    coverFadingState.value = true
    stopBgmWithFadeOut(
        bgmPlayer = bgmPlayer,
        isCoverBgmPlayingState = isCoverBgmPlayingState
    )
    // The 360 ms wait starts only after stopBgmWithFadeOut returns. If the coroutine is cancelled
    // during the wait, the cover stays shown and no playback flow starts.
    delay(360)
    showCoverState.value = false
    startPlaybackFlow(
        greeting = greeting,
        patchAdUrl = patchAdUrl,
        mainPlayer = mainPlayer,
        hasStartedPlaybackFlowState = hasStartedPlaybackFlowState,
        patchAdCountdownState = patchAdCountdownState,
        canSkipPatchAdState = canSkipPatchAdState,
        showPatchAdState = showPatchAdState,
        hasSwitchedToMainVideoState = hasSwitchedToMainVideoState,
        mainVideoUrl = mainVideoUrl
    )
}

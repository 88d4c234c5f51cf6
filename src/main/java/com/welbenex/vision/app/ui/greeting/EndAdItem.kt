/*
 * Wraps the end ad card as a callable lazy list item, passing its fixed ExoPlayer to EndAdCard on
 * each composition.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.media3.exoplayer.ExoPlayer

internal class EndAdItem(
    private val endAdPlayer: ExoPlayer
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EndAdCard(player = endAdPlayer)
    }
}

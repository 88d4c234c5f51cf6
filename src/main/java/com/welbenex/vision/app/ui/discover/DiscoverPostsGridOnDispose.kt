package com.welbenex.vision.app.ui.discover

import androidx.compose.runtime.DisposableEffectResult

/**
 * Small callback object used by [DisposableEffect] when the grid leaves composition.
 *
 * @param onMarkShouldRestoreScroll action that marks pending scroll restoration.
 */
class DiscoverPostsGridOnDispose(private val onMarkShouldRestoreScroll: () -> Unit ): DisposableEffectResult {
    /**
     * Runs when the effect leaves composition and marks scroll restoration as pending.
     */
    override fun dispose() { onMarkShouldRestoreScroll() }
}

/*
 * Draws a live stream's title as a badge for one lazy list item.
 */
package com.welbenex.vision.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welbenex.vision.app.data.model.Live

internal class LiveBottomAreaTitle(
    private val live: Live,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // A null title is passed on as empty text.
        LiveTitleBadge(text = live.title.orEmpty())
    }
}

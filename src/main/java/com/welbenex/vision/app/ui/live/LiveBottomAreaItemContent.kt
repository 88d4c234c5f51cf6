/*
 * Draws the live comment at a list index with LiveCommentItem, taking the comment from the
 * captured list.
 */
package com.welbenex.vision.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.welbenex.vision.app.data.model.LiveComment

// LiveBottomAreaItemContent: implements LazyItemScope.(Int) -> Unit extracted from lambda body
private class LiveBottomAreaItemContent(
    private val items: List<LiveComment>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The scope is unused, and an index outside items throws.
        val comment = items[index]
        LiveCommentItem(comment)
    }
}

/*
 * Renders one lazy-list row for a stats item and calls onLoadMore when the row at the tab's last
 * item index is composed.
 */
package com.welbenex.vision.app.ui.poststats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welbenex.vision.app.data.model.PostStatsItem

class StatsItemContent(
    private val items: List<Any?>,
    private val showContent: Boolean,
    private val onUserClick: (Int) -> Unit,
    private val tabState: PostStatsTabState,
    private val onLoadMore: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the entry at this index is not a PostStatsItem.
        val item = items[index] as PostStatsItem
        StatsItemRow(item = item, showContent = showContent, onUserClick = onUserClick)
        // The index is checked against tabState.items, and the callback runs each time that row
        // composes.
        if (index == tabState.items.lastIndex) {
            onLoadMore()
        }
    }
}

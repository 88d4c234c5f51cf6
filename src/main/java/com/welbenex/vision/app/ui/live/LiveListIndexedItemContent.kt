/*
 * Draws one Live card and drives pagination: composing the item at the last index of the state's
 * list while hasMore is true calls loadMore. With 20 lives, composing index 19 requests the next
 * page.
 */
package com.welbenex.vision.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.welbenex.vision.app.data.model.Live

// LazyItemScope.(Int) -> Unit function for indexed items() lambda
private class LiveListIndexedItemContent(
    private val items: List<Live>,
    private val onLiveClick: (Live) -> Unit,
    private val viewModel: LiveListViewModel,
    private val stateDelegate: State<LiveListUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on the callback and the item, so LiveCard keeps the same click object across
        // recompositions.
        val onClick = remember(onLiveClick, item) { LiveClickAction(onLiveClick, item) }
        LiveCard(item, onClick)
        if (index == stateDelegate.value.list.size - 1 && stateDelegate.value.hasMore) {
            viewModel.loadMore()
        }
    }
}

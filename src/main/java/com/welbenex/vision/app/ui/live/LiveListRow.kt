/*
 * Renders one live card for a lazy-list index and asks the view model for the next page when the
 * last loaded row appears.
 */
package com.welbenex.vision.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welbenex.vision.app.data.model.Live

class LiveListRow(
    private val items: List<Live>,
    private val onLiveClick: (Live) -> Unit,
    private val viewModel: LiveListViewModel,
    private val state: State<LiveListUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val live = items[index]
        LiveCard(
            live = live,
            onClick = remember(onLiveClick, live) {
                // The action is remembered per callback and item, so recomposition reuses it.
                LiveClickAction(onLiveClick, live)
            }
        )
        // 显示到最后一项且还有更多数据时加载下一页
        if (index == state.value.list.size - 1 && state.value.hasMore) {
            // Keyed on list size: with 20 rows, index 19 loads once, and loads again only after
            // the size changes.
            LaunchedEffect(state.value.list.size) { viewModel.loadMore() }
        }
    }
}

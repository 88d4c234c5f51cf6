/*
 * Scrolls the staggered grid back to the top after a paging load completes. The shared
 * previouslyLoading ref keeps, across emissions, whether the previous state was Loading.
 */
package com.welbenex.vision.app.ui.following

import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import com.welbenex.vision.app.data.model.Post
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class PagingLoadStateCollector(
    private val previouslyLoading: Ref.BooleanRef,
    private val lazyPagingItems: LazyPagingItems<Post>,
    private val listState: LazyStaggeredGridState
) : FlowCollector<LoadState> {
    override suspend fun emit(value: LoadState) {
        // Error also counts as not loading, so Loading followed by Error clears the flag without
        // scrolling.
        val isLoading = value is LoadState.Loading
        // Once loading has just finished, scroll back to the top
        if (previouslyLoading.element && !isLoading && value is LoadState.NotLoading) {
            delay(100)
            if (lazyPagingItems.itemCount > 0) {
                listState.scrollToItem(index = 0, scrollOffset = 0)
            }
        }
        // The flag is updated after the check, so the next emission compares against this one.
        previouslyLoading.element = isLoading
    }
}

/*
 * Watches paging load states and scrolls the staggered grid back to the first item when a load has
 * just finished. The shared BooleanRef carries the previous emission's loading flag between calls.
 * As a result, the scroll happens only on a Loading followed by NotLoading.
 */
package com.welbenex.vision.app.ui.following

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.welbenex.vision.app.data.model.Post
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class FollowingPostsGridLoadStateCollector(
    private val previouslyLoading: Ref.BooleanRef,
    private val lazyPagingItems: LazyPagingItems<Post>,
    private val listState: LazyStaggeredGridState
) : FlowCollector<LoadState> {
    override suspend fun emit(value: LoadState) {
        val isLoading = value is LoadState.Loading

        // After a load finishes, jump back to the top once items are available
        if (previouslyLoading.element && !isLoading && value is LoadState.NotLoading) {
            kotlinx.coroutines.delay(100)
            if (lazyPagingItems.itemCount > 0) {
                listState.scrollToItem(0)
            }
        }
        // The flag is stored after the check, so the next emission compares against this one. An
        // Error state clears it without scrolling.
        previouslyLoading.element = isLoading
    }
}

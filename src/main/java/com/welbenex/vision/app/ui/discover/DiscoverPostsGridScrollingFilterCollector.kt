package com.welbenex.vision.app.ui.discover

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter that passes on scroll positions only while the grid is not scrolling.
 *
 * @param downstream collector that receives the positions emitted while not scrolling.
 */
class DiscoverPostsGridScrollingFilterCollector(
    private val downstream: FlowCollector<Pair<Int, Int>>,
    private val isScrolling: MutableState<Boolean>,
): FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (firstVisibleItemIndex, firstVisibleItemScrollOffset) = value
        // The flag is read at each emission; positions that arrive while scrolling are dropped,
        // not queued.
        if (!isScrolling.value) {
            downstream.emit(value)
        }
    }
}

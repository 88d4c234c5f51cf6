/*
 * Wraps an upstream pair flow so that each collection sends values through
 * FollowingPostsGridFilterCollector, which applies the scrolling and positive-count filter.
 */
package com.welbenex.vision.app.ui.following

import androidx.compose.runtime.MutableState
import kotlin.Pair
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FollowingPostsGridFilterFlow(
    private val upstream: Flow<Pair<Int, Int>>,
    private val isScrolling: MutableState<Boolean>
) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        // A new filtering collector is built per collect call, sharing the same isScrolling state.
        upstream.collect(FollowingPostsGridFilterCollector(collector, isScrolling))
    }
}

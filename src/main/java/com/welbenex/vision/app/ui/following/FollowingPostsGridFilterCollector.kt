/*
 * Passes a pair downstream only while the shared scrolling state is false and the pair's second
 * value is above zero.
 */
package com.welbenex.vision.app.ui.following

import androidx.compose.runtime.MutableState
import kotlin.Pair
import kotlinx.coroutines.flow.FlowCollector

class FollowingPostsGridFilterCollector(
    private val downstream: FlowCollector<Pair<Int, Int>>,
    private val isScrolling: MutableState<Boolean>
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val uniqueCount = value.second
        // Scrolling state is read on every emission; for example (5, 0), or any pair while
        // scrolling, is dropped.
        if (!isScrolling.value && uniqueCount > 0) {
            downstream.emit(value)
        }
    }
}

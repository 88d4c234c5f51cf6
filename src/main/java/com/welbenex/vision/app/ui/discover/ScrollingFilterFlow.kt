/*
 * On each collect, wraps the caller's collector in a PairScrollFilterCollector that shares
 * isScrolling, so pairs emitted while scrolling are dropped before they reach it.
 */
package com.welbenex.vision.app.ui.discover

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScrollingFilterFlow(
    private val upstream: Flow<Pair<Int, Int>>,
    private val isScrolling: MutableState<Boolean>
) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        upstream.collect(PairScrollFilterCollector<Pair<Int, Int>>(collector, isScrolling))
    }
}

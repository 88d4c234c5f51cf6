/*
 * Passes each index pair on to the wrapped collector only while the shared isScrolling state is
 * false. Pairs emitted during scrolling are dropped, not buffered.
 */
package com.welbenex.vision.app.ui.discover

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class PairScrollFilterCollector<T>(
    private val collector: FlowCollector<Pair<Int, Int>>,
    private val isScrolling: MutableState<Boolean>
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (_, _) = value
        if (!isScrolling.value) {
            collector.emit(value)
        }
    }
}

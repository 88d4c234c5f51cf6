/*
 * Passes (lastVisible, total) pairs to the wrapped collector only while not scrolling and only
 * when total is positive; it drops all others.
 */
package com.welbenex.vision.app.ui.following

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollFilterCollector(
    private val collector: FlowCollector<Pair<Int, Int>>,
    private val isScrolling: MutableState<Boolean>
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        if (!isScrolling.value && value.second > 0) {
            collector.emit(value)
        }
    }
}

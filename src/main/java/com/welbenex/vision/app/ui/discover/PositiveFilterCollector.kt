/*
 * Forwards only positive integers to the wrapped collector. Zero and negative values are silently
 * dropped.
 */
package com.welbenex.vision.app.ui.discover

import kotlinx.coroutines.flow.FlowCollector

class PositiveFilterCollector<T>(
    private val collector: FlowCollector<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value > 0) {
            collector.emit(value)
        }
    }
}

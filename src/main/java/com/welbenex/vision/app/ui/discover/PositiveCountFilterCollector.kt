package com.welbenex.vision.app.ui.discover

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter that passes on only positive values.
 *
 * @param downstream collector that receives the positive values.
 */
class PositiveCountFilterCollector(
    private val downstream: FlowCollector<Int>
): FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Zero and negative counts are dropped, so downstream never receives them.
        if (value > 0) { downstream.emit(value) }
    }
}

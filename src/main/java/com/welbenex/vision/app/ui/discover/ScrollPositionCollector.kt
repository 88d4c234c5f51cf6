/*
 * Splits each pair into index and offset and passes both to onUpdateScrollPosition, with no
 * filtering or deduplication.
 */
package com.welbenex.vision.app.ui.discover

import kotlinx.coroutines.flow.FlowCollector

internal class ScrollPositionCollector<T>(
    private val onUpdateScrollPosition: (Int, Int) -> Unit
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (index, offset) = value
        onUpdateScrollPosition(index, offset)
    }
}

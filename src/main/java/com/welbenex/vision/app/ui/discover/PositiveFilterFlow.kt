/*
 * On each collect, wraps the caller's collector in PositiveFilterCollector, so upstream values of
 * zero or below never reach it.
 */
package com.welbenex.vision.app.ui.discover

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PositiveFilterFlow(
    private val upstream: Flow<Int>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(PositiveFilterCollector<Int>(collector))
    }
}

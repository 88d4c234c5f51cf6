/*
 * Copies each emitted boolean into the shared isScrolling state, which PairScrollFilterCollector
 * checks before forwarding pairs.
 */
package com.welbenex.vision.app.ui.discover

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollingStateCollector<T>(
    private val isScrolling: MutableState<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        isScrolling.value = value
    }
}

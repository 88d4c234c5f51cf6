/*
 * Copies each emitted scrolling flag into a Compose state holder, keeping only the latest value.
 */
package com.welbenex.vision.app.ui.discover

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class DiscoverPostsGridScrollCollector(
    private val isScrolling: MutableState<Boolean>
): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        isScrolling.value = value
    }

}

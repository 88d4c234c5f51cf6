/*
 * Copies each emitted Boolean into a Compose MutableState, so a scrolling status collected from a
 * flow becomes observable state.
 */
package com.welbenex.vision.app.ui.following

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class IsScrollingCollector(private val isScrolling: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        isScrolling.value = value
    }
}

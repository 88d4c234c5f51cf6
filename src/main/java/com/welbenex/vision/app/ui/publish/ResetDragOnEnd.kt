/*
 * On drag end, clears the index and offset like cancellation, keeping any reorders already
 * applied.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

class ResetDragOnEnd(
    private val draggedIndex: MutableState<Int?>,
    private val dragOffsetX: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        draggedIndex.value = null
        dragOffsetX.floatValue = 0f
    }
}

/*
 * On cancel, clears the dragged index and zeroes the offset, so the gesture handler ignores later
 * events.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

class ResetDragOnCancel(
    private val draggedIndex: MutableState<Int?>,
    private val dragOffsetX: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        draggedIndex.value = null
        dragOffsetX.floatValue = 0f
    }
}

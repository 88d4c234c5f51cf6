/*
 * Starts a drag for the item at a fixed index by marking it as the dragged item and clearing any
 * leftover offset; the touch position is ignored.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class DragStartHandler(
    private val index: Int,
    private val draggedIndexDelegate: MutableState<Int?>,
    private val dragOffsetXDelegate: MutableFloatState
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        draggedIndexDelegate.value = index
        dragOffsetXDelegate.floatValue = 0f
    }
}

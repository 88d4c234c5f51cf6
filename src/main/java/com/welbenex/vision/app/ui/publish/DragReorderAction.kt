/*
 * Handles each drag movement during a horizontal reorder of images by adding the x delta to shared
 * state and, once the total passes a threshold, asking the caller to move the item to its
 * neighbouring index.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

import com.welbenex.vision.app.data.model.EditableImageItem

internal class DragReorderAction(
    private val thresholdPx: Float,
    private val onReorder: (Int, Int) -> Unit,
    private val images: List<EditableImageItem>,
    private val draggedIndexDelegate: MutableState<Int?>,
    private val dragOffsetXDelegate: MutableFloatState
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Consumes the event so other gesture handlers don't also react to it.
        change.consume()
        // Does nothing when no drag has started, that is, when the dragged index is null.
        draggedIndexDelegate.value?.let { draggedIndex ->
            dragOffsetXDelegate.floatValue = dragOffsetXDelegate.floatValue + offset.x

            // Once the accumulated drag passes the threshold, swap with the neighbour and restart the offset
            if (draggedIndex > 0 && dragOffsetXDelegate.floatValue < -thresholdPx) {
                var targetIndex = draggedIndex
                // For example, with threshold 40, index 2 and offset -45, item 2 moves to 1, and
                // the dragged index then follows the moved item.
                onReorder(targetIndex, targetIndex - 1)
                draggedIndexDelegate.value = targetIndex - 1
                dragOffsetXDelegate.floatValue = 0f
            } else if (draggedIndex < images.size - 1 && dragOffsetXDelegate.floatValue > thresholdPx) {
                var targetIndex = draggedIndex
                onReorder(targetIndex, targetIndex + 1)
                draggedIndexDelegate.value = targetIndex + 1
                dragOffsetXDelegate.floatValue = 0f
            }
        }
    }
}

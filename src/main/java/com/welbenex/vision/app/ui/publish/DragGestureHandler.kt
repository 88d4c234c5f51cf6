/*
 * Turns horizontal drag movement into one-slot moves in an image list: each event adds its x delta
 * to a shared offset, and once that offset passes the threshold the dragged item moves one place
 * and the offset restarts.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

import com.welbenex.vision.app.data.model.EditableImageItem

class DragGestureHandler(
    private val thresholdPx: Float,
    private val onReorder: (Int, Int) -> Unit,
    private val images: List<EditableImageItem>,
    private val draggedIndex: MutableState<Int?>,
    private val dragOffsetX: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        // With no drag in progress the event is still consumed but nothing changes.
        draggedIndex.value?.let { dragged ->
            dragOffsetX.floatValue = dragOffsetX.floatValue + offset.x
            // Swap with the neighbouring image once the horizontal drag passes the threshold.
            if (dragged > 0 && dragOffsetX.floatValue < -thresholdPx) {
                onReorder(dragged, dragged - 1)
                draggedIndex.value = dragged - 1
                // Zeroing means the next move needs a full threshold of fresh travel, so with 50px
                // a slow 120px drag gives two moves.
                dragOffsetX.floatValue = 0f
            } else if (dragged < images.size - 1 && dragOffsetX.floatValue > thresholdPx) {
                onReorder(dragged, dragged + 1)
                draggedIndex.value = dragged + 1
                dragOffsetX.floatValue = 0f
            }
        }
    }
}

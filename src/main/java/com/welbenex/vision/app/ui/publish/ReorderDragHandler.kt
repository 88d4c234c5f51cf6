/*
 * Wires long-press dragging for the image at one index to the reorder actions. A long press starts
 * the drag, each move feeds DragReorderAction, and lifting or cancelling resets the shared state.
 * All four actions read and write the same two state objects.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.welbenex.vision.app.data.model.EditableImageItem

internal class ReorderDragHandler(
    private val index: Int,
    private val draggedIndexDelegate: MutableState<Int?>,
    private val dragOffsetXDelegate: MutableFloatState,
    private val thresholdPx: Float,
    private val onReorder: (Int, Int) -> Unit,
    private val images: List<EditableImageItem>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Drag events arrive only after a long press, so a quick swipe never reaches these
        // actions.
        detectDragGesturesAfterLongPress(
            onDragStart = DragStartHandler(index, draggedIndexDelegate, dragOffsetXDelegate),
            onDrag = DragReorderAction(thresholdPx, onReorder, images, draggedIndexDelegate, dragOffsetXDelegate),
            onDragEnd = DragResetAction(draggedIndexDelegate, dragOffsetXDelegate),
            onDragCancel = DragFinishAction(draggedIndexDelegate, dragOffsetXDelegate)
        )
    }
}

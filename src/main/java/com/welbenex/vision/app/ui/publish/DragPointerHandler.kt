/*
 * Long-press drag for one image cell. The same draggedIndex and dragOffsetX state goes to four
 * callback objects, so start, move, end and cancel all read and write one shared drag state.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.welbenex.vision.app.data.model.EditableImageItem

/**
 * 图片格的长按拖动：开始时记下被拖的格，移动中越过阈值就与相邻格交换，松手或取消时清空拖动状态。
 */
class DragPointerHandler(
    private val index: Int,
    private val draggedIndex: MutableState<Int?>,
    private val dragOffsetX: MutableFloatState,
    private val thresholdPx: Float,
    private val onReorder: (Int, Int) -> Unit,
    private val images: List<EditableImageItem>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The gesture starts only after a long press, so ordinary taps and scrolls on the cell are
        // not taken as reorders. End and cancel each get their own reset object.
        detectDragGesturesAfterLongPress(
            onDragStart = DragStartHandler(index, draggedIndex, dragOffsetX),
            onDrag = DragGestureHandler(thresholdPx, onReorder, images, draggedIndex, dragOffsetX),
            onDragEnd = ResetDragOnEnd(draggedIndex, dragOffsetX),
            onDragCancel = ResetDragOnCancel(draggedIndex, dragOffsetX)
        )
    }
}

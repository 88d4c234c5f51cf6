/*
 * Ends a finished drag by clearing the dragged index and zeroing the offset, the same reset that
 * DragFinishAction performs on cancel.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class DragResetAction(
    private val draggedIndexDelegate: MutableState<Int?>,
    private val dragOffsetXDelegate: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        draggedIndexDelegate.value = null
        dragOffsetXDelegate.floatValue = 0f
    }
}

/*
 * Resets the shared drag state on cancel, so no item stays marked as dragged and the horizontal
 * offset drops to zero.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class DragFinishAction(
    private val draggedIndexDelegate: MutableState<Int?>,
    private val dragOffsetXDelegate: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        draggedIndexDelegate.value = null
        dragOffsetXDelegate.floatValue = 0f
    }
}

/*
 * Draws an item while it is being dragged, shifted horizontally by the shared drag offset and
 * scaled to 105%; otherwise the item sits unshifted at normal size.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DraggedItemGraphicsBlock(
    private val isDragging: Boolean,
    private val dragOffsetXDelegate: MutableFloatState
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.translationX = if (isDragging) dragOffsetXDelegate.floatValue else 0f
        graphicsLayer.scaleX = if (isDragging) 1.05f else 1f
        graphicsLayer.scaleY = if (isDragging) 1.05f else 1f
    }
}

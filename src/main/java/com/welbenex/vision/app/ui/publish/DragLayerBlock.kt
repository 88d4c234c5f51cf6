/*
 * Graphics-layer block that shifts a dragged item by the shared offset and enlarges it 5%,
 * otherwise restoring normal position and scale.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

class DragLayerBlock(
    private val isDragging: Boolean,
    private val dragOffsetX: MutableFloatState,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.translationX = if (isDragging) dragOffsetX.floatValue else 0f
        graphicsLayer.scaleX = if (isDragging) 1.05f else 1f
        graphicsLayer.scaleY = if (isDragging) 1.05f else 1f
    }
}

/*
 * Moves the floating button by one drag step, snapping both offsets with no animation so it
 * follows the finger. The limits differ by axis: X uses a plain range, while Y goes through
 * clampFabOffsetY with the paddings.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset

internal suspend fun dragFabBy(
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>,
    dragAmount: Offset,
    parentWidth: Float,
    parentHeight: Float,
    fabWidthPx: MutableFloatState,
    fabHeightPx: MutableFloatState,
    topPaddingPx: Float,
    bottomPaddingPx: Float,
) {
    // X may run from minus the button width to the parent width, so it can leave either edge
    // entirely; for example, a 100px button in a 400px parent gives -100..400.
    offsetX.snapTo(
        (offsetX.value + dragAmount.x).coerceIn(
            -fabWidthPx.floatValue,
            parentWidth,
        ),
    )
    offsetY.snapTo(
        clampFabOffsetY(
            offsetY.value + dragAmount.y,
            parentHeight,
            fabHeightPx.floatValue,
            topPaddingPx,
            bottomPaddingPx,
        ),
    )
}

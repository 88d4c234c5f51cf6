/*
 * Puts the button at its docked spot once the layout is known. X comes from the dock side and
 * whether the button is collapsed, and Y from the stored ratio. The caller's placed flag decides
 * between jumping and sliding.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal suspend fun placeFabAtSnappedPosition(
    parentWidth: Float,
    parentHeight: Float,
    positionState: AiFabPositionState,
    peekPx: Float,
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>,
    fabWidthPx: MutableFloatState,
    fabHeightPx: MutableFloatState,
    expanded: MutableState<Boolean>,
    topPaddingPx: Float,
    bottomPaddingPx: Float,
    dragging: MutableState<Boolean>,
    placed: MutableState<Boolean>,
) {
    // Nothing happens until both the parent and the button have measured sizes above zero, so
    // early calls leave the offsets untouched.
    if (parentWidth <= 0f || parentHeight <= 0f) return
    if (fabWidthPx.floatValue <= 0f || fabHeightPx.floatValue <= 0f) return

    // A collapsed button (expanded false) is passed as peeking, using peekPx.
    val targetX = snappedFabOffsetX(
        positionState.dockSide,
        parentWidth,
        fabWidthPx.floatValue,
        !expanded.value,
        peekPx,
    )
    val targetY = yFromRatio(
        parentHeight,
        topPaddingPx,
        bottomPaddingPx,
        fabHeightPx,
        positionState.yRatio,
    )
    // Targets are computed first, but during a drag the finger owns the offsets, so the call stops
    // here.
    if (dragging.value) return

    // The first placement jumps into position; later ones slide horizontally.
    if (!placed.value) {
        offsetX.snapTo(targetX)
        offsetY.snapTo(targetY)
        placed.value = true
    } else {
        offsetX.animateTo(targetX, tween(durationMillis = 220))
        offsetY.snapTo(targetY)
    }
}

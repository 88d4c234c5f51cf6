/*
 * Turns pointer drags into movement of the FAB and, when a drag ends, into a docked position.
 * While dragging, each delta is applied to the offsetX and offsetY animatables inside a launched
 * coroutine. At drag end, the handler picks a dock side from the FAB's horizontal center and
 * writes it, plus a Y ratio, into the shared AiFabPositionState. It then animates both axes toward
 * their targets. The FAB size is read from float states at event time, so sizes measured after
 * construction are used.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drag gesture handler for the AI FAB.
 *
 * Behavior:
 * - Marks the FAB as dragging while a drag is in progress and moves it with the finger.
 * - On drag end, docks to the nearest horizontal edge and clamps the vertical position
 *   between the top and bottom paddings.
 * - Collapsed FAB snaps with a peek offset; the expanded FAB snaps fully on screen.
 */
internal class AiFabDragHandler(
    private val dragging: MutableState<Boolean>,
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val positionState: AiFabPositionState,
    private val parentWidth: Float,
    private val peekPx: Float,
    private val offsetY: Animatable<Float, AnimationVector1D>,
    private val parentHeight: Float,
    private val topPaddingPx: Float,
    private val bottomPaddingPx: Float,
    private val scope: CoroutineScope,
    private val fabWidthPx: MutableFloatState,
    private val expanded: MutableState<Boolean>,
    private val fabHeightPx: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectDragGestures keeps handling gestures until this pointer-input coroutine is
        // cancelled, and calls exactly one of onDragEnd or onDragCancel to close each drag.
        detectDragGestures(
            onDragStart = {
                dragging.value = true
            },
            onDragEnd = {
                dragging.value = false

                val fabWidthNow = fabWidthPx.floatValue
                val centerX = offsetX.value + fabWidthNow / 2f
                positionState.dockSide = dockSideForCenterX(centerX, parentWidth)
                val targetOffsetX = snappedFabOffsetX(
                    side = positionState.dockSide,
                    parentWidth = parentWidth,
                    fabWidth = fabWidthNow,
                    collapsed = !expanded.value,
                    peekPx = peekPx,
                )
                val clampedY = clampFabOffsetY(
                    y = offsetY.value,
                    parentHeight = parentHeight,
                    fabHeight = fabHeightPx.floatValue,
                    topPadding = topPaddingPx,
                    bottomPadding = bottomPaddingPx,
                )
                positionState.yRatio = ratioFromY(
                    topPaddingPx = topPaddingPx,
                    parentHeight = parentHeight,
                    bottomPaddingPx = bottomPaddingPx,
                    fabHeightPx = fabHeightPx,
                    rawY = clampedY,
                )

                scope.launch {
                    // The nested launch runs the X animation alongside the Y animation; without
                    // it, Y would start moving only after X finished.
                    launch { offsetX.animateTo(targetOffsetX) }
                    offsetY.animateTo(clampedY)
                }
            },
            onDragCancel = {
                dragging.value = false
            },
            onDrag = { change: PointerInputChange, dragAmount: Offset ->
                change.consume()
                scope.launch {
                    // The upper bound is floored at zero because coerceIn throws when max is below
                    // min; for example, a parent width of 300 and a FAB width of 400 give maxX 0.
                    val maxX = (parentWidth - fabWidthPx.floatValue).coerceAtLeast(0f)
                    // snapTo moves the FAB with no animation delay, and adding to the current
                    // value accumulates successive drag deltas.
                    offsetX.snapTo((offsetX.value + dragAmount.x).coerceIn(0f, maxX))
                    // Y passes through the same clampFabOffsetY call used at drag end.
                    offsetY.snapTo(
                        clampFabOffsetY(
                            offsetY.value + dragAmount.y,
                            parentHeight,
                            fabHeightPx.floatValue,
                            topPaddingPx,
                            bottomPaddingPx,
                        )
                    )
                }
            }
        )
    }
}

/** Maps a vertical offset to a 0..1 ratio of the space between the top and bottom paddings. */
internal fun ratioFromY(
    topPaddingPx: Float,
    parentHeight: Float,
    bottomPaddingPx: Float,
    fabHeightPx: MutableFloatState,
    rawY: Float,
): Float {
    // This is the span the FAB's top edge can travel. For example, a height of 1000 with paddings
    // 100 and 200 and a FAB of 100 gives 600, and rawY 400 then maps to (400−100)/600 = 0.5.
    val range = parentHeight - topPaddingPx - bottomPaddingPx - fabHeightPx.floatValue
    // When the FAB doesn't fit between the paddings, returning 0 avoids dividing by zero or by a
    // negative span.
    if (range <= 0f) return 0f
    // Offsets above or below the padded band are pinned to 0 or 1.
    return ((rawY - topPaddingPx) / range).coerceIn(0f, 1f)
}

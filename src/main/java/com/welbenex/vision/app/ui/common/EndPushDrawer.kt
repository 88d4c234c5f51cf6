/*
 * Implements an end-docked drawer that pushes the main content toward the start instead of
 * overlaying it. A single remembered progress value from 0 to 1 drives both translations, the
 * scrim alpha and whether the drawer is composed. Progress moves in two ways: it animates when the
 * `open` parameter changes, or it follows a horizontal drag caught at the Initial pointer pass.
 * After a drag, a settle coroutine reports the result through `onOpen` or `onDismiss` and animates
 * to 0 or 1. A gesture session counter and a driving flag keep the `open`-triggered animation from
 * fighting the drag while that happens.
 */
package com.welbenex.vision.app.ui.common

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Pixel offsets for an end-docked drawer and the pushed primary content.
 */
data class EndPushDrawerOffsets(
    val contentTranslationX: Float,
    val drawerTranslationX: Float,
)

/**
 * Length in milliseconds of every settle animation run by animateProgress.
 */
private const val END_PUSH_DRAWER_DURATION_MS = 280
/**
 * Width of the strip along the end edge where a drag can start while the drawer is fully closed.
 */
private const val END_PUSH_DRAWER_EDGE_DP = 32
/**
 * Horizontal release speed in pixels per second; at or past this speed the fling direction decides
 * the outcome and the position does not.
 */
private const val END_PUSH_DRAWER_VELOCITY_THRESHOLD = 1000f
/**
 * Scrim alpha at progress 1; it scales linearly down to zero.
 */
private const val END_PUSH_DRAWER_SCRIM_ALPHA = 0.32f

/**
 * Computes the offsets for a drawer of width [drawerWidthPx] docked to the end.
 *
 * @param progress One means fully open, and zero means fully closed.
 */
fun endPushDrawerOffsets(progress: Float, drawerWidthPx: Float): EndPushDrawerOffsets {
    // For example, progress 0.25 and width 300 give contentLeft 75, so the content moves by -75
    // and the drawer sits at 225, still 225 px past the end.
    val clampedProgress = progress.coerceIn(0f, 1f)
    val contentLeft = drawerWidthPx * clampedProgress
    return EndPushDrawerOffsets(
        contentTranslationX = -contentLeft,
        drawerTranslationX = drawerWidthPx - contentLeft
    )
}

/**
 * Resolves the settled drawer state from progress and horizontal release velocity.
 */
fun endPushDrawerShouldOpen(
    progress: Float,
    velocityX: Float,
    velocityThreshold: Float = END_PUSH_DRAWER_VELOCITY_THRESHOLD
): Boolean = when {
    // A leftward (negative) fling opens and a rightward one closes, whatever the progress. Below
    // the threshold, the drawer opens at progress 0.5 or more.
    velocityX <= -velocityThreshold -> true
    velocityX >= velocityThreshold -> false
    else -> progress.coerceIn(0f, 1f) >= 0.5f
}

/**
 * Shows [drawerContent] docked to the end, pushing [content] toward the start as it opens.
 *
 * A scrim over the content dismisses the drawer when tapped.
 */
@Composable
fun EndPushDrawer(
    open: Boolean,
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
    drawerWidth: Dp,
    modifier: Modifier = Modifier,
    drawerContent: @Composable BoxScope.() -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    // Starts at the settled value for the initial `open`, so a drawer that begins open does not
    // animate in.
    val progress = remember { mutableFloatStateOf(if (open) 1f else 0f) }
    // True while a drag or its settle coroutine owns progress; the LaunchedEffect then leaves
    // progress alone.
    val gestureDriving = remember { mutableStateOf(false) }
    // Incremented on each new drag, so a settle job that was cancelled or is stale does not clear
    // gestureDriving for a newer gesture.
    val gestureSession = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val settleJob = remember { mutableStateOf<Job?>(null) }
    // The pointerInput block is keyed on Unit and never restarts, so it reads current values and
    // callbacks through these updated states.
    val openState = rememberUpdatedState(open)
    val onOpenState = rememberUpdatedState(onOpen)
    val onDismissState = rememberUpdatedState(onDismiss)
    val density = LocalDensity.current
    val drawerWidthPx = with(density) { drawerWidth.toPx() }
    val drawerWidthState = rememberUpdatedState(drawerWidthPx)

    LaunchedEffect(open) {
        // The gesture has already reported the change through onOpen or onDismiss and is animating
        // on its own, so a second animation is skipped.
        if (gestureDriving.value) return@LaunchedEffect
        animateProgress(progress.floatValue, if (open) 1f else 0f) { progress.floatValue = it }
    }

    val offsets = endPushDrawerOffsets(progress.floatValue, drawerWidthPx)
    // Keeps the drawer and scrim composed while a closing animation runs, until progress reaches
    // zero.
    val visible = open || progress.floatValue > 0f
    // For example, progress 0.5 gives alpha 0.16.
    val scrimAlpha = END_PUSH_DRAWER_SCRIM_ALPHA * progress.floatValue
    Box(
        modifier
            .fillMaxSize()
            .clipToBounds()
            .pointerInput(Unit) {
                val edgePx = END_PUSH_DRAWER_EDGE_DP.dp.toPx()
                val slop = viewConfiguration.touchSlop
                awaitEachGesture {
                    // Wait for a pointer that went down, even if already consumed by children.
                    var down: PointerInputChange? = null
                    while (down == null) {
                        // The Initial pass sees events before the children, and downs they have
                        // already consumed still count.
                        down = awaitPointerEvent(PointerEventPass.Initial).changes
                            .firstOrNull { it.changedToDownIgnoreConsumed() }
                    }
                    val drawerWidthPx = drawerWidthState.value
                    // A zero width would divide by zero in the progress update below.
                    if (drawerWidthPx <= 0f) return@awaitEachGesture
                    val atEndEdge = down.position.x >= size.width - edgePx
                    // A closed drawer can only be pulled from the end edge; once it is partly or
                    // fully open, a drag can start anywhere.
                    if (progress.floatValue <= 0f && !atEndEdge) return@awaitEachGesture
                    val velocityTracker = VelocityTracker()
                    velocityTracker.addPosition(down.uptimeMillis, down.position)
                    var totalDx = 0f
                    var totalDy = 0f
                    var dragging = false
                    var targetOpen = openState.value
                    while (true) {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        val delta = change.position - change.previousPosition
                        totalDx += delta.x
                        totalDy += delta.y
                        velocityTracker.addPosition(change.uptimeMillis, change.position)
                        if (!dragging) {
                            // Claims the drag only when horizontal movement passes the slop and is
                            // larger than the vertical movement. Vertical movement past the slop
                            // gives the gesture up, so children can scroll.
                            if (abs(totalDx) > slop && abs(totalDx) > abs(totalDy)) {
                                dragging = true
                                gestureSession.intValue += 1
                                // Stops any running settle animation, so the drag continues from
                                // the current progress.
                                settleJob.value?.cancel()
                                gestureDriving.value = true
                            } else if (abs(totalDy) > slop) break
                        }
                        if (!dragging) continue
                        // Consumed so that children do not also respond to a drag the drawer has
                        // claimed.
                        change.consume()
                        // Leftward movement raises progress; with a 300 px drawer, a delta of -30
                        // adds 0.1.
                        val next = (progress.floatValue - delta.x / drawerWidthPx).coerceIn(0f, 1f)
                        progress.floatValue = next
                        // Tells the parent the drawer is opening as soon as it leaves zero, at
                        // most once per drag.
                        if (!targetOpen && next > 0f) {
                            targetOpen = true
                            onOpenState.value()
                        }
                    }
                    // Taps and vertical gestures are left entirely to the children.
                    if (!dragging) return@awaitEachGesture
                    val velocityX = velocityTracker.calculateVelocity().x
                    val nextOpen = endPushDrawerShouldOpen(progress.floatValue, velocityX)
                    val session = gestureSession.intValue
                    settleJob.value = scope.launch {
                        try {
                            // Reports the final state before animating, calling onOpen only if it
                            // was not already called during the drag.
                            if (nextOpen && !targetOpen) onOpenState.value()
                            if (!nextOpen && (targetOpen || openState.value)) onDismissState.value()
                            animateProgress(progress.floatValue, if (nextOpen) 1f else 0f) {
                                progress.floatValue = it
                            }
                        } finally {
                            // Runs on cancellation too; the session check stops an old job from
                            // clearing the flag while a newer drag owns progress.
                            if (gestureSession.intValue == session) gestureDriving.value = false
                        }
                    }
                }
            }
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { translationX = offsets.contentTranslationX }
                .drawWithContent {
                    drawContent()
                    // Drawn after the content and inside the translated layer, so the scrim moves
                    // with the content.
                    if (scrimAlpha > 0f) drawRect(Color.Black.copy(alpha = scrimAlpha))
                }
        ) {
            content()
            // A transparent overlay above the content catches taps while the drawer is visible,
            // dismisses without a ripple, and keeps those taps from reaching the content.
            if (visible) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onDismiss,
                        )
                )
            }
        }
        if (visible) {
            // At progress 0 the drawer translation equals its width, which places it just past the
            // end edge.
            Box(
                Modifier
                    .align(Alignment.CenterEnd)
                    .width(drawerWidth)
                    .fillMaxHeight()
                    .graphicsLayer { translationX = offsets.drawerTranslationX }
                    .shadow(4.dp)
                    .background(MaterialTheme.colorScheme.surface)
            ) { drawerContent() }
        }
    }
}

private suspend fun animateProgress(
    from: Float,
    to: Float,
    onValueChange: (Float) -> Unit
) {
    // Equal endpoints are applied directly, with no zero-length animation.
    if (from == to) {
        onValueChange(to)
        return
    }
    animate(
        initialValue = from,
        targetValue = to,
        initialVelocity = 0f,
        animationSpec = tween(END_PUSH_DRAWER_DURATION_MS)
    ) { value, _ ->
        onValueChange(value)
    }
}

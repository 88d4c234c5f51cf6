/*
 * Draws a draggable floating AI customer service button that docks to the left or right edge of
 * its parent. Collapsed, it is a small circle pushed partly past the edge; expanded, it is a pill
 * with an open action and a collapse arrow. Pure helpers turn stored side strings into values,
 * pick the side from the button's centre, compute the snapped X and the clamped Y, and map Y to a
 * 0..1 ratio between the top and bottom gaps. The composable keeps X and Y in two Animatables and
 * runs the placement routine again whenever the parent size, button size, expansion or saved
 * position changes, keeping the button hidden until the first placement. A drag moves the button
 * freely; on release it snaps to the nearer side and the side and ratio are written to
 * positionState.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Fills for the collapsed button's three nested circles, from the 48 dp outer ring inward to the
 * 38 dp and 28 dp boxes in CollapsedFab.
 */
private val CollapsedOuter = Color(0xFFB9A6E6)
private val CollapsedMid = Color(0xFFC9B8F0)
private val CollapsedInner = Color(0xFFD8CAF7)
/**
 * ExpandedFab lays these out as a horizontal gradient and reverses the order when docked left, so
 * the end colour always sits at the screen edge.
 */
private val ExpandedGradientStart = Color(0xFF7B5CFF)
private val ExpandedGradientEnd = Color(0xFF2EC4B6)
private val ExpandedIconBg = Color(0x66FFFFFF)
/**
 * Also the first guess for the measured width and height, used until onSizeChanged reports the
 * real size.
 */
private val CollapsedSize: Dp = 48.dp
/**
 * How far the collapsed button is pushed past the edge; with the 48 dp size, half of it stays on
 * screen.
 */
private val CollapsedPeek: Dp = 24.dp
// 底部安全边距，避开底部导航。
private val DefaultBottomGap: Dp = 168.dp
// 顶部安全边距，避开状态栏。
private val DefaultTopGap: Dp = 88.dp

/**
 * Only "left", in any case, gives Left; null and every other value fall back to Right. The string
 * matches what aiFabDockSideStorageValue writes, so a stored side reads back unchanged.
 */
fun parseAiFabDockSide(value: String?): AiFabDockSide =
    if (value.equals("left", ignoreCase = true)) {
        AiFabDockSide.Left
    } else {
        AiFabDockSide.Right
    }

fun aiFabDockSideStorageValue(side: AiFabDockSide): String =
    when (side) {
        AiFabDockSide.Left -> "left"
        AiFabDockSide.Right -> "right"
    }

/**
 * The button shows on exactly these three routes; null or any other route hides it.
 */
fun shouldShowAiCustomerServiceFab(route: String?): Boolean =
    route == "home" ||
        route == "discover" ||
        route == "live_list"

/**
 * A centre exactly at half the width goes Right. For example, parent 1080 and centre 540 give
 * Right, and centre 539 gives Left.
 */
internal fun dockSideForCenterX(centerX: Float, parentWidth: Float): AiFabDockSide =
    if (centerX < parentWidth / 2f) AiFabDockSide.Left else AiFabDockSide.Right

/**
 * Expanded, the button sits flush with the edge. Collapsed, it is shifted outward by peekPx: a
 * negative x on the left, and past parentWidth - fabWidth on the right. For example, parent 1080,
 * fab 144 and peek 72 give a collapsed right x of 1008, leaving 72 px visible.
 */
internal fun snappedFabOffsetX(
    side: AiFabDockSide,
    parentWidth: Float,
    fabWidth: Float,
    collapsed: Boolean,
    peekPx: Float,
): Float =
    when (side) {
        AiFabDockSide.Left -> if (collapsed) -peekPx else 0f
        AiFabDockSide.Right -> if (collapsed) parentWidth - fabWidth + peekPx else parentWidth - fabWidth
    }

/**
 * The upper bound is raised to at least topPadding because coerceIn throws when min > max. When
 * the parent is shorter than the fab plus both gaps, every y becomes topPadding.
 */
internal fun clampFabOffsetY(
    y: Float,
    parentHeight: Float,
    fabHeight: Float,
    topPadding: Float,
    bottomPadding: Float,
): Float = y.coerceIn(topPadding, (parentHeight - fabHeight - bottomPadding).coerceAtLeast(topPadding))

/**
 * The default is the lowest allowed spot. For example, parent 2400, fab 144 and bottom gap 504
 * give 1752, unless that is above topPadding.
 */
internal fun defaultFabOffsetY(
    parentHeight: Float,
    fabHeight: Float,
    topPadding: Float,
    bottomPadding: Float,
): Float = clampFabOffsetY(parentHeight - fabHeight - bottomPadding, parentHeight, fabHeight, topPadding, bottomPadding)

/**
 * Same as the FAB's own yFromRatio, for callers outside it: a null ratio gives the default bottom spot.
 */
internal fun yFromRatio(
    parentHeight: Float,
    topPadding: Float,
    bottomPadding: Float,
    fabHeightPx: MutableFloatState,
    ratio: Float?,
): Float {
    // Reads the fab height from the state at call time, so the result follows the latest
    // measurement.
    if (ratio == null) return defaultFabOffsetY(parentHeight, fabHeightPx.floatValue, topPadding, bottomPadding)
    val maxY = (parentHeight - fabHeightPx.floatValue - bottomPadding).coerceAtLeast(topPadding)
    // A ratio of 0 maps to the top gap and 1 to the lowest spot, and values outside that range are
    // clamped. For example, top 264, maxY 1752 and ratio 0.5 give 264 + 1488 × 0.5 = 1008.
    return topPadding + (maxY - topPadding) * ratio.coerceIn(0f, 1f)
}

/**
 * The default positionState lives only in this composition; a caller that wants the side and ratio
 * to outlast it passes its own state.
 */
@Composable
fun AiCustomerServiceFab(
    onOpenChat: () -> Unit,
    modifier: Modifier = Modifier,
    positionState: AiFabPositionState = remember { AiFabPositionState() },
    visible: Boolean = true,
    initiallyExpanded: Boolean = false,
    autoCollapseMillis: Long = 5_000L,
) {
    // The state object is kept besides the delegate so that it can be handed to the placement
    // routine, while `expanded` is read and written directly here.
    val expandedState = remember { mutableStateOf(initiallyExpanded) }
    var expanded by expandedState
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    // Only a change to false forces a collapse. Changing the key to true does not expand, because
    // mutableStateOf used the initial value only on first composition.
    LaunchedEffect(initiallyExpanded) {
        if (!initiallyExpanded) {
            expanded = false
        }
    }

    // The effect restarts when either key changes. Hiding or collapsing cancels the pending delay,
    // and each expansion starts a full new wait.
    LaunchedEffect(expanded, visible) {
        if (expanded && visible) {
            delay(autoCollapseMillis)
            expanded = false
        }
    }

    // The constraints' maximum size serves as the parent size, and the offsets below are measured
    // from this box's top-left corner.
    BoxWithConstraints(modifier = modifier) {
        val parentWidth = constraints.maxWidth.toFloat()
        val parentHeight = constraints.maxHeight.toFloat()
        val topGapPx = with(density) { DefaultTopGap.toPx() }
        val bottomGapPx = with(density) { DefaultBottomGap.toPx() }
        val collapsedPeekPx = with(density) { CollapsedPeek.toPx() }
        // Both start at CollapsedSize and are overwritten by onSizeChanged. As effect and
        // pointerInput keys, any change restarts placement and the drag detector.
        val fabWidthPx = remember { mutableFloatStateOf(with(density) { CollapsedSize.toPx() }) }
        val fabHeightPx = remember { mutableFloatStateOf(with(density) { CollapsedSize.toPx() }) }
        // Pixel offsets from the parent's top-left corner. Both start at 0, which is why drawing
        // waits for hasInitializedPosition.
        val animatedOffsetX = remember { Animatable(0f) }
        val animatedOffsetY = remember { Animatable(0f) }
        // 拖动进行中为 true，此时位置同步不介入。
        val isDragging = remember { mutableStateOf(false) }
        // 位置首次确定前隐藏。
        val hasInitializedPosition = remember { mutableStateOf(false) }
        // The caller's visibility alone is not enough; the button also stays invisible and
        // undraggable until it has a real position.
        val effectiveVisible = visible && hasInitializedPosition.value

        // Same lower bound as clampFabOffsetY, so the ratio mapping and the clamping agree on the
        // band.
        fun yRangeMax(): Float =
            (parentHeight - fabHeightPx.floatValue - bottomGapPx).coerceAtLeast(topGapPx)

        fun yFromRatio(ratio: Float?): Float {
            val maxY = yRangeMax()
            if (ratio == null) {
                return defaultFabOffsetY(parentHeight, fabHeightPx.floatValue, topGapPx, bottomGapPx)
            }
            return topGapPx + (maxY - topGapPx) * ratio.coerceIn(0f, 1f)
        }

        // Inverse of yFromRatio. The span is floored at 1 px so that an empty band, with max equal
        // to top, does not divide by zero. For example, y 1008, top 264 and max 1752 give 744 /
        // 1488 = 0.5.
        fun ratioFromY(y: Float): Float =
            ((y - topGapPx) / (yRangeMax() - topGapPx).coerceAtLeast(1f)).coerceIn(0f, 1f)

        // Each key change cancels the running effect and launches a new one, so placement always
        // uses the latest sizes and saved position.
        LaunchedEffect(
            parentWidth,
            parentHeight,
            fabWidthPx.floatValue,
            fabHeightPx.floatValue,
            expanded,
            positionState.dockSide,
            positionState.yRatio,
        ) {
            // While a finger is moving the FAB, the sync stays out of the way. settle writes
            // dockSide and yRatio while isDragging is still true, so the restart this triggers
            // also returns here, and settle's own animation does the snap.
            // The first placement snaps with no animation, so the FAB does not slide in from (0,
            // 0). Setting the flag afterwards is what makes effectiveVisible true.
            placeFabAtSnappedPosition(
                parentWidth, parentHeight, positionState, collapsedPeekPx, animatedOffsetX, animatedOffsetY,
                fabWidthPx, fabHeightPx, expandedState, topGapPx, bottomGapPx, isDragging, hasInitializedPosition,
            )
        }

        // The detector is only attached once the button is visible. Its keys restart the detector
        // on size or expansion changes, which is the mid-drag restart that the finally block
        // handles.
        val dragModifier =
            if (effectiveVisible) {
                Modifier.pointerInput(
                    parentWidth,
                    parentHeight,
                    fabWidthPx.floatValue,
                    fabHeightPx.floatValue,
                    expanded,
                ) {
                    // 松手后吸附到较近的一侧，并记录停靠位置。
                    val settle: () -> Unit = {
                        val side = dockSideForCenterX(animatedOffsetX.value + fabWidthPx.floatValue / 2f, parentWidth)
                        val targetY = clampFabOffsetY(
                            animatedOffsetY.value,
                            parentHeight,
                            fabHeightPx.floatValue,
                            topGapPx,
                            bottomGapPx,
                        )
                        positionState.dockSide = side
                        positionState.yRatio = ratioFromY(targetY)
                        scope.launch {
                            // X and Y settle one after the other in a single coroutine. isDragging
                            // is cleared only after both finish, so the sync effect cannot start a
                            // competing animation mid-settle. The position is saved first.
                            saveAndAnimateFabPosition(
                                positionState,
                                snappedFabOffsetX(side, parentWidth, fabWidthPx.floatValue, !expanded, collapsedPeekPx),
                                targetY, animatedOffsetX, animatedOffsetY, parentHeight, topGapPx, bottomGapPx, fabHeightPx,
                            )
                            isDragging.value = false
                        }
                    }
                    // Tracks whether a drag is open so that finally can tell an interrupted drag
                    // from an idle one. onDragEnd and onDragCancel clear it before calling settle,
                    // so settle runs only once.
                    var dragInProgress = false
                    try {
                        detectDragGestures(
                            onDragStart = {
                                dragInProgress = true
                                isDragging.value = true
                            },
                            onDragEnd = {
                                dragInProgress = false
                                settle()
                            },
                            onDragCancel = {
                                dragInProgress = false
                                settle()
                            },
                        ) { change, dragAmount ->
                            change.consume()
                            scope.launch {
                                dragFabBy(
                                    animatedOffsetX, animatedOffsetY, dragAmount, parentWidth, parentHeight,
                                    fabWidthPx, fabHeightPx, topGapPx, bottomGapPx,
                                )
                            }
                        }
                    } finally {
                        // A restart of the detector mid-drag still snaps the FAB to its edge.
                        if (dragInProgress) settle()
                    }
                }
            } else {
                Modifier
            }

        Box(
            modifier = Modifier
                .offset {
                    // The lambda reads the Animatables during placement, so animation frames move
                    // the button without recomposing it.
                    IntOffset(
                        x = animatedOffsetX.value.roundToInt(),
                        y = animatedOffsetY.value.roundToInt(),
                    )
                }
                .alpha(if (effectiveVisible) 1f else 0f)
                .layout { measurable, childConstraints ->
                    val placeable = measurable.measure(childConstraints)
                    // Before placement, the child is still measured and sized, so onSizeChanged
                    // gets the real size for the first snap, but nothing is placed and nothing is
                    // drawn.
                    layout(placeable.width, placeable.height) {
                        if (effectiveVisible) placeable.place(0, 0)
                    }
                }
                .onSizeChanged { size ->
                    fabWidthPx.floatValue = size.width.toFloat()
                    // The width grows from the circle to the pill on expansion. The new width
                    // restarts placement, so a right-docked x is recomputed against it.
                    fabHeightPx.floatValue = size.height.toFloat()
                }
                .then(dragModifier),
            contentAlignment = Alignment.TopStart,
        ) {
            // key 里包含 dockSide，左右切边也走淡入淡出。
            AnimatedContent(
                targetState = expanded to positionState.dockSide,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "ai_customer_service_fab",
            ) { (isExpanded, dockSide) ->
                if (isExpanded) {
                    // Collapses first and then calls onOpenChat, so the button is back to its
                    // small form after the chat opens.
                    ExpandedFab(
                        side = dockSide,
                        onOpen = {
                            expanded = false
                            onOpenChat()
                        },
                        onCollapse = { expanded = false },
                    )
                } else {
                    CollapsedFab(
                        onExpand = { expanded = true },
                    )
                }
            }
        }
    }
}

@Composable
private fun CollapsedFab(
    onExpand: () -> Unit,
) {
    // Used with indication = null, so a tap expands the button without a ripple.
    val outerInteraction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(CollapsedSize)
            .shadow(
                elevation = 6.dp,
                shape = CircleShape,
                ambientColor = Color(0x337B5CFF),
                spotColor = Color(0x557B5CFF),
            )
            .clip(CircleShape)
            .background(CollapsedOuter)
            .clickable(
                interactionSource = outerInteraction,
                indication = null,
                onClick = onExpand,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(CollapsedMid),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(CollapsedInner),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.AutoAwesome,
                    contentDescription = "展开 AI 客服",
                    modifier = Modifier.size(16.dp),
                    tint = Color.White,
                )
            }
        }
    }
}

@Composable
private fun ExpandedFab(
    side: AiFabDockSide,
    onOpen: () -> Unit,
    onCollapse: () -> Unit,
) {
    // Only the corners facing into the screen are rounded; the side touching the docked edge stays
    // square.
    val shape = when (side) {
        AiFabDockSide.Left -> RoundedCornerShape(topStart = 0.dp, topEnd = 28.dp, bottomEnd = 28.dp, bottomStart = 0.dp)
        AiFabDockSide.Right -> RoundedCornerShape(topStart = 28.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 28.dp)
    }
    val gradient = when (side) {
        AiFabDockSide.Left -> listOf(ExpandedGradientEnd, ExpandedGradientStart)
        AiFabDockSide.Right -> listOf(ExpandedGradientStart, ExpandedGradientEnd)
    }
    // The arrow points toward the docked edge, the direction in which the pill shrinks back.
    val collapseIcon = when (side) {
        AiFabDockSide.Left -> Icons.AutoMirrored.Filled.KeyboardArrowLeft
        AiFabDockSide.Right -> Icons.AutoMirrored.Filled.KeyboardArrowRight
    }
    val collapseInteraction = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .shadow(
                elevation = 8.dp,
                shape = shape,
                ambientColor = Color(0x447B5CFF),
                spotColor = Color(0x667B5CFF),
            )
            .clip(shape)
            .background(Brush.horizontalGradient(colors = gradient))
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The collapse arrow is placed on the edge side: first in the row when docked left, last
        // when docked right (see the mirror block below). Only one of the two is composed, so they
        // can share collapseInteraction.
        if (side == AiFabDockSide.Left) {
            Icon(
                imageVector = collapseIcon,
                contentDescription = "收起",
                modifier = Modifier
                    .size(22.dp)
                    .clickable(
                        interactionSource = collapseInteraction,
                        indication = null,
                        onClick = onCollapse,
                    ),
                tint = Color.White,
            )
        }
        // 图标和文字共用一个 clickable 区域。
        val openChatInteraction = remember { MutableInteractionSource() }
        Row(
            modifier = Modifier.clickable(
                interactionSource = openChatInteraction,
                indication = null,
                onClick = onOpen,
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A translucent white circle behind the icon, drawn over the gradient.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(ExpandedIconBg),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.AutoAwesome,
                    contentDescription = "打开 AI 客服",
                    modifier = Modifier.size(20.dp),
                    tint = Color.White,
                )
            }
            Column(
                modifier = Modifier.padding(end = 2.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "AI客服",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 16.sp,
                )
                Text(
                    text = "由示例科技提供",
                    color = Color.White.copy(alpha = 0.92f),
                    fontSize = 10.sp,
                    lineHeight = 12.sp,
                )
            }
        }
        if (side == AiFabDockSide.Right) {
            Icon(
                imageVector = collapseIcon,
                contentDescription = "收起",
                modifier = Modifier
                    .size(22.dp)
                    .clickable(
                        interactionSource = collapseInteraction,
                        indication = null,
                        onClick = onCollapse,
                    ),
                tint = Color.White,
            )
        }
    }
}

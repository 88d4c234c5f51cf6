package com.welbenex.vision.app.ui.profile.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Constraints

/**
 * Scroll-linked collapse state for [CollapsingProfileHeader]:
 * [collapseFraction] is 0 while the header is fully open and 1 once it is
 * fully collapsed away.
 */
class ProfileHeaderCollapse(
    val nestedScrollConnection: NestedScrollConnection,
    val collapseFraction: Float,
    val scrollRangePx: Float,
    val headerOffsetState: MutableFloatState,
    val onHeaderHeightChanged: (Int) -> Unit,
    val onPinnedBarHeightChanged: (Int) -> Unit,
    val onContentAtTopChange: (Boolean) -> Unit,
)

/**
 * Tracks how far the hero header has collapsed as the scrollable content
 * under it scrolls away.
 */
@Composable
fun rememberProfileHeaderCollapse(): ProfileHeaderCollapse {
    val headerOffset = remember { mutableFloatStateOf(0f) }
    val headerHeight = remember { mutableIntStateOf(0) }
    val pinnedHeight = remember { mutableIntStateOf(0) }
    val contentAtTop = remember { mutableStateOf(true) }

    /**
     * Stays 0 until both heights are reported, which keeps the fraction at 0 and the connection
     * passive.
     */
    val scrollRangePx = (headerHeight.intValue - pinnedHeight.intValue)
        .coerceAtLeast(0).toFloat()
    val collapseFraction =
        if (scrollRangePx <= 0f) 0f
        else (-headerOffset.floatValue / scrollRangePx).coerceIn(0f, 1f)

    // NestedScrollConnection can outlive a recomposition, so it reads the
    // live range and at-top state through rememberUpdatedState handles
    // rather than per-gesture values.
    val scrollRangeState = rememberUpdatedState(scrollRangePx)
    val atTopState = rememberUpdatedState(contentAtTop.value)
    /**
     * The keys are State handles, so the connection is built once and still sees current values.
     */
    val nestedScroll = remember(scrollRangeState, atTopState) {
        object : NestedScrollConnection {
            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                val range = scrollRangeState.value
                if (range <= 0f) return Offset.Zero
                val delta = available.y
                if (delta == 0f) return Offset.Zero
                val current = headerOffset.floatValue
                val scrollingUp = delta < 0f
                // Downward scroll re-expands the header only while the content is at its top and
                // the header is not fully open; otherwise the content scrolls first.
                val scrollingDownAtTop =
                    delta > 0f && atTopState.value && current < 0f
                if (scrollingUp || scrollingDownAtTop) {
                    // Clamped to [-range, 0]. With a 300 px header and a 60 px pinned bar the
                    // range is 240; from -200 a delta of -100 stops at -240, consuming only -40
                    // and leaving the rest to the content.
                    val newOffset = (current + delta).coerceIn(-range, 0f)
                    val consumed = newOffset - current
                    // Consuming nothing at a bound lets the content take the whole delta.
                    if (consumed != 0f) {
                        headerOffset.floatValue = newOffset
                        return Offset(0f, consumed)
                    }
                }
                return Offset.Zero
            }
        }
    }

    return ProfileHeaderCollapse(
        nestedScrollConnection = nestedScroll,
        collapseFraction = collapseFraction,
        scrollRangePx = scrollRangePx,
        headerOffsetState = headerOffset,
        onHeaderHeightChanged = remember { { value: Int -> headerHeight.intValue = value } },
        onPinnedBarHeightChanged = remember { { value: Int -> pinnedHeight.intValue = value } },
        onContentAtTopChange = remember { { value: Boolean -> contentAtTop.value = value } },
    )
}

/**
 * Stacks [pinnedBar] over the collapsing [header] using a custom Layout.
 * The wrapper height tracks the visible header region only, so once the
 * content owns the scroll there is no dead space above it. Height floors at
 * the pinned-bar height so the pinned bar never vanishes.
 */
@Composable
fun CollapsingProfileHeader(
    collapse: ProfileHeaderCollapse,
    header: @Composable () -> Unit,
    pinnedBar: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    val measurePolicy = remember(collapse) {
        MeasurePolicy { measurables, constraints ->
            val unboundedConstraints = constraints.copy(maxHeight = Constraints.Infinity)
            // Relies on the content order: header first, pinned bar second.
            val headerPlaceable = measurables[0].measure(unboundedConstraints)
            val pinnedBarPlaceable = measurables[1].measure(constraints)
            val collapseRange = (headerPlaceable.height - pinnedBarPlaceable.height).coerceAtLeast(0)
            // Reading the state inside measure means offset changes trigger relayout rather than
            // recomposition.
            val headerOffsetPx = collapse.headerOffsetState.floatValue
                .coerceIn(-collapseRange.toFloat(), 0f)
            // For example, 300 + (-240) = 60, floored at the pinned-bar height.
            val totalHeight = (headerPlaceable.height + headerOffsetPx)
                .toInt()
                .coerceAtLeast(pinnedBarPlaceable.height)

            layout(constraints.maxWidth, totalHeight) {
                headerPlaceable.place(0, headerOffsetPx.toInt())
                // Placed after the header so the pinned bar draws on top of it.
                pinnedBarPlaceable.place(0, 0)
            }
        }
    }
    Layout(
        modifier = modifier.fillMaxWidth().clipToBounds(),
        content = {
            Box(modifier = Modifier.onSizeChanged { collapse.onHeaderHeightChanged(it.height) }) {
                header()
            }
            Box(modifier = Modifier.onSizeChanged { collapse.onPinnedBarHeightChanged(it.height) }) {
                pinnedBar()
            }
        },
        measurePolicy = measurePolicy,
    )
}

/**
 * Reports whether the profile section's content is scrolled to the top,
 * gating re-expansion of the header on downward nested scroll.
 */
@Composable
fun NotifyProfileContentAtTop(
    atTop: Boolean,
    onContentAtTopChange: (Boolean) -> Unit,
) {
    LaunchedEffect(atTop) { onContentAtTopChange(atTop) }
}

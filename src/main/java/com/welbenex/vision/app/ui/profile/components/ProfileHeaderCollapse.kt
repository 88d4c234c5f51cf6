package com.welbenex.vision.app.ui.profile.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection

/** Header 折叠控制：给 [ProfileHeader] / 吸顶栏 / 内容区用. */
class ProfileHeaderCollapse(
    val connection: NestedScrollConnection,
    val collapseFraction: Float,
    val collapseRangePx: Float,
    val headerOffsetState: MutableFloatState,
    val onHeaderHeightChanged: (Int) -> Unit,
    val onPinnedBarHeightChanged: (Int) -> Unit,
    val onContentAtTopChange: (Boolean) -> Unit
)

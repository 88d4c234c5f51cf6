package com.welbenex.vision.app.ui.discover

/** 发现页视频列表的滚动恢复位置。 */
data class DiscoverScrollRestore(
    val index: Int,
    val offset: Int,
)

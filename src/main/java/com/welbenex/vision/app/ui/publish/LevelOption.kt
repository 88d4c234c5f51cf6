package com.welbenex.vision.app.ui.publish

// 用户等级选项
private data class LevelOption(
    val id: Int,
    val name: String
)

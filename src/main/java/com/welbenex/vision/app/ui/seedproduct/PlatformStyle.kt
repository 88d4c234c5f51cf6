package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.ui.graphics.Color

/**
 * 平台样式配置
 */
data class PlatformStyle(
    val name: String,
    val background: Color,
    val text: Color,
    val border: Color
)

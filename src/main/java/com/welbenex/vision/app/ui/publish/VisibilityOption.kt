package com.welbenex.vision.app.ui.publish

import androidx.compose.ui.graphics.vector.ImageVector

// 可见性选项
internal data class VisibilityOption(
    val status: String,
    val label: String,
    val description: String,
    val icon: ImageVector
)

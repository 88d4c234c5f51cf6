package com.welbenex.vision.app.ui.webview

import androidx.compose.material.icons.automirrored.filled.ArrowBack

/**
 * A composable lambda that draws the auto-mirrored back arrow icon with the content description
 * "返回".
 */
internal val lambda1: @androidx.compose.runtime.Composable () -> Unit = {
    androidx.compose.material3.Icon(
        androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回"
    )
}

/*
 * Draws the top-bar back button; a tap only invokes the caller's onBack.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * 顶栏返回按钮。
 */
@Composable
internal fun BackIconContent(
    onBack: () -> Unit,
) {
    IconButton(onClick = onBack) {
        // The AutoMirrored arrow flips in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}

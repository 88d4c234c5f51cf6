/*
 * Draws a dark grey back-arrow icon button that calls onBack when tapped; the arrow is
 * auto-mirrored, so it flips direction in right-to-left layouts.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun BackIconContent(
    onBack: () -> Unit,
) {
    IconButton(onClick = onBack) {
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            contentDescription = "返回",
            tint = Color(0xFF333333),
        )
    }
}

/*
 * Holds two fixed composable lambdas for ProfileSettingsDrawer: a scan row with a camera icon
 * beside large text, and a close-menu icon. As object properties, each is built once and reused
 * across recompositions.
 */
package com.welbenex.vision.app.ui.profile.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Extracted Compose composable lambdas for ProfileSettingsDrawer.kt.
 */
internal object ProfileSettingsDrawerSlots {

    /**
     * Running in RowScope, the icon, a 6 dp spacer and the text lay out side by side; the icon has
     * no content description, leaving the adjacent text as the label.
     */
    internal val cameraIconLambda: @Composable RowScope.() -> Unit = {
                // 扫一扫图标（相机）
                Icon(
                    imageVector = Icons.Default.CameraAlt,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurface
                )
                Spacer(modifier = Modifier.width(6.dp))
                // 文字（大号）
                Text(
                    text = "扫一扫",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
    }

    /**
     * With no receiver and no tint, this icon takes the surrounding content color.
     */
    internal val closeIconLambda: @Composable () -> Unit = {
            // 关闭按钮
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "关闭菜单"
            )
    }
}

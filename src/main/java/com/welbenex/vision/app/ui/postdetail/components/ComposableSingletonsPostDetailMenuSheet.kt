/*
 * Supplies a cancel label for use as a button's row content.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver lets it fill a button's content slot, and its text style and color follow
 * the current MaterialTheme.
 */
internal val cancelButtonText: @Composable RowScope.() -> Unit = { Text(
        text = "取消",
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurface
    ) }

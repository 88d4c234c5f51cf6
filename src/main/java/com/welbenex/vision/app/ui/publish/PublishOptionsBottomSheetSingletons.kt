package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.CancelButtonContent() {
    // Sets colour and type explicitly rather than inheriting them from the enclosing button.
    Text(
        "取消",
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge
    )
}

package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * File-private; the RowScope receiver fits a button's row content slot.
 */
@Composable
private fun RowScope.ConfirmButtonContent() {
    Text(
        "确定"
    )
}

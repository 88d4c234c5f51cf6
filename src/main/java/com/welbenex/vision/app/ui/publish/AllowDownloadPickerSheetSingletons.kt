package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * File-private, so the same name in sibling files of this package never clashes.
 */
@Composable
private fun RowScope.ConfirmButtonContent() {
    Text(
        "确定"
    )
}

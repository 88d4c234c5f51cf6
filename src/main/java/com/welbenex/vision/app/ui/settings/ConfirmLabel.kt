/*
 * Renders a fixed Chinese confirm label coloured brandRed; callable only within a RowScope
 * receiver.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.welbenex.vision.app.ui.theme.brandRed

@Composable
internal fun RowScope.ConfirmLabel() {
    Text("确定", color = brandRed)
}

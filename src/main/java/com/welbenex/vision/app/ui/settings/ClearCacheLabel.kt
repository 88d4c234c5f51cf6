/*
 * Renders a fixed Chinese clear-cache label; callable only within a RowScope.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ClearCacheLabel() {
    Text("清理缓存")
}

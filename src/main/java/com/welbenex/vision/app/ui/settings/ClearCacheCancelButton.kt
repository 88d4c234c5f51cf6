/*
 * Renders a text button that closes the clear-cache dialog by setting the shared dialog flag to
 * false, without clearing anything.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ClearCacheCancelButton(showClearCacheDialog: MutableState<Boolean>) {
    TextButton(onClick = { showClearCacheDialog.value = false }) { Text("取消") }
}

/*
 * Renders the confirm button of the clear-cache dialog, which closes the dialog and then clears
 * the cache.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ClearCacheConfirmButton(
    viewModel: SettingsViewModel,
    showClearCacheDialog: MutableState<Boolean>
) {
    // The dialog flag is reset before the view model's clearCache call.
    TextButton(onClick = { showClearCacheDialog.value = false; viewModel.clearCache() }) { Text("确认") }
}

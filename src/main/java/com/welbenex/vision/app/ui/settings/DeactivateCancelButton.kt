/*
 * Renders a text button that closes the account-deactivation dialog by setting its shared flag to
 * false, without deactivating anything.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun DeactivateCancelButton(showDeactivateDialog: MutableState<Boolean>) {
    TextButton(onClick = { showDeactivateDialog.value = false }) { Text("取消") }
}

/*
 * Renders the confirm button of the account-deactivation dialog, which closes the dialog and then
 * asks the view model to deactivate the account.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun DeactivateConfirmButton(
    viewModel: SettingsViewModel,
    showDeactivateDialog: MutableState<Boolean>
) {
    TextButton(onClick = { showDeactivateDialog.value = false; viewModel.deactivateAccount() }) {
        // The theme's error colour sets this label apart from the cancel button.
        Text("永久注销", color = MaterialTheme.colorScheme.error)
    }
}

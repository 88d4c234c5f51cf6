/*
 * Gives a logout callback remembered per viewModel, so recompositions keep the same function
 * reference.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun settingsViewModelLogout(viewModel: SettingsViewModel): () -> Unit {
    return remember(viewModel) { viewModel::logout }
}

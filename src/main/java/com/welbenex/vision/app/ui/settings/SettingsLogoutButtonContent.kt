/*
 * Fills the logout button's row with a small white spinner while the settings state is loading,
 * and with the text label otherwise.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.SettingsLogoutButtonContent(state: State<SettingsUiState>) {
    // Reading state.value here makes this content recompose whenever the loading flag changes.
    if (state.value.isLoading) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
    } else {
        Text("退出登录")
    }
}

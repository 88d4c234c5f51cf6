/*
 * Icon button that toggles password visibility through the view model, and shows the icon and
 * description for the opposite action, both read from the shared register state.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class PasswordToggleButton(
    private val viewModel: RegisterViewModel,
    private val state: State<RegisterUiState>
) {
    @Composable
    operator fun invoke() {
        // The method reference is remembered per view model, so recompositions reuse the same
        // onClick instance rather than creating a new one.
        IconButton(onClick = remember(viewModel) { viewModel::togglePasswordVisible }) {
            Icon(
                imageVector = if (state.value.passwordVisible) {
                    Icons.Default.VisibilityOff
                } else {
                    Icons.Default.Visibility
                },
                contentDescription = if (state.value.passwordVisible) "隐藏密码" else "显示密码"
            )
        }
    }
}

/*
 * Row content for the register submit button: a spinner in the theme's onPrimary colour while the
 * state is loading, and the register label otherwise.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class RegisterSubmitButtonLabel(
    private val state: State<RegisterUiState>
) {
    /**
     * As a RowScope extension it fits a row content slot, and its read of state.value makes it
     * recompose whenever isLoading changes.
     */
    @Composable
    operator fun RowScope.invoke() {
        if (state.value.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.colorScheme.onPrimary
            )
        } else {
            Text("注册")
        }
    }
}

/*
 * Shows a small brand-red spinner only while the register state reports a phone check in progress,
 * and draws nothing otherwise.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.brandRed

internal class CheckingPhoneIndicator(
    private val state: State<RegisterUiState>
) {
    @Composable
    operator fun invoke() {
        // Reading state.value here subscribes this composable, so the spinner appears and
        // disappears as isCheckingPhone changes.
        if (!state.value.isCheckingPhone) {
            return
        }
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = brandRed
        )
    }
}

/*
 * Picks the send-code button text from the register state, coloured brand red when sending is
 * allowed and with the secondary text colour otherwise.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

internal class SendCodeButtonLabel(
    private val canSendCode: Boolean,
    private val state: State<RegisterUiState>
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = when {
                state.value.isCheckingPhone -> "号码检测中"
                state.value.isSendingCode -> "发送中"
                state.value.countdownSeconds > 0 -> "${state.value.countdownSeconds}秒"
                else -> "获取验证码"
            },
            color = if (canSendCode) brandRed else textSecondary
        )
    }
}

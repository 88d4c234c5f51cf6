/*
 * Draws the send button's content from two states. While a reply streams it shows a 24dp spinner.
 * Otherwise it shows the send icon, tinted BrandRed when the input holds non-blank text and a
 * fixed colour when it does not. This is the same content that AiChatInputRow builds inline.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.BrandRed

@Composable
private fun SendIconContent(
        uiStateDelegate: State<AiChatUiState>,
        inputTextDelegate: MutableState<String>) {
    if (uiStateDelegate.value.isStreaming) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = BrandRed, strokeWidth = 2.dp)
    } else {
        Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = "发送", tint = if (inputTextDelegate.value.isNotBlank()) BrandRed else Color(0xFFCCCCCC))
    }
}

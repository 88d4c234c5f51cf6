/*
 * Adds a top-bar text button that asks the view model to start a new chat; as a RowScope extension
 * it can only be called inside a Row.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.NewChatTopBarAction(aiViewModel: AiChatViewModel) {
    TextButton(onClick = { aiViewModel.newChat() }) {
        Text("新对话")
    }
}

/*
 * Shows the AI chat screen in a full-screen dialog and passes it the dismiss callback and view
 * model. The default view model uses a fixed key, so within one ViewModelStoreOwner repeated
 * openings share an instance.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * AI 对话弹窗：用全屏 [Dialog] 承载，背后内容保持不可点击。
 */
@Composable
fun AiChatPopup(
    onDismiss: () -> Unit,
    aiViewModel: AiChatViewModel = viewModel(key = "ai_chat_popup")
) {
    // Back press closes the dialog and outside taps don't. Turning off default width and decor
    // fitting lets content span the whole window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // Without decor fitting, these paddings keep content clear of the system bars.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            shape = RoundedCornerShape(0.dp),
            color = Color(0xFFF5F5F5)
        ) {
            AiChatScreen(onDismiss, aiViewModel)
        }
    }
}

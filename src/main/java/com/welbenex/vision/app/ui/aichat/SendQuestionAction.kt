/*
 * Sends a ready-made question straight to the view model without going through typing: it empties
 * the field, drops focus and hides the keyboard, then calls sendMessage. It applies no blank
 * check, streaming check or trim.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

// 直接发送给定的问题，并清空输入框、收起键盘
internal class SendQuestionAction(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val aiViewModel: AiChatViewModel,
    private val inputTextDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(question: String) {
        // 1. 清空输入框内容
        inputTextDelegate.value = ""
        // 2. 清除焦点
        focusManager.clearFocus(force = true)
        // 3. 隐藏键盘
        keyboardController?.hide()
        // 4. 发送问题
        aiViewModel.sendMessage(question)
    }
}

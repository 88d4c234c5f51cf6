/*
 * Renders the chat input bar: a text field bound to a caller-owned string state, and a send button
 * that shows a spinner while a reply is streaming. The keyboard's Send key and the button both run
 * the same guard. That guard requires non-blank input and no reply in progress. It then passes the
 * trimmed text to the view model, empties the field, and drops focus and the keyboard. The UI
 * state is only read here, from the passed-in State, and is never written.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.BrandRed

/**
 * inputTextDelegate is owned by the caller, so the typed text survives recomposition of this row
 * and can be cleared by other actions that share the same state; keyboardController may be null,
 * in which case only focus is cleared.
 */
@Composable
internal fun AiChatInputRow(
    uiStateDelegate: State<AiChatUiState>,
    aiViewModel: AiChatViewModel,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    inputTextDelegate: MutableState<String>
) {
    // Bottom alignment keeps the button level with the last line as the field grows up to 4 lines,
    // and weight(1f) on the field gives it all the width the button does not take.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 12.dp,
                vertical = 8.dp
            ),
        verticalAlignment = Alignment.Bottom
        ,
        content = {
            OutlinedTextField(
                value = inputTextDelegate.value,
                onValueChange = { inputTextDelegate.value = it },
                modifier = Modifier
                    .weight(1f),
                enabled = true,
                readOnly = false,
                placeholder = { Text("输入你的问题...") },
                isError = false,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Companion.Unspecified,
                    imeAction = ImeAction.Companion.Send,
                    autoCorrectEnabled = null,
                    capitalization = KeyboardCapitalization.Companion.Unspecified
                ),
                keyboardActions = KeyboardActions(
                    onSend = {
                        sendFromKeyboard(
                            aiViewModel,
                            focusManager,
                            keyboardController,
                            inputTextDelegate,
                            uiStateDelegate
                        )
                    }
                ),
                maxLines = 4,
                minLines = 1,
                shape = RoundedCornerShape(24.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = BrandRed, unfocusedBorderColor = Color(0xFFE0E0E0)
                )
            )
            IconButton(
                onClick = {
                    sendFromButton(
                        aiViewModel, focusManager, keyboardController,
                        inputTextDelegate, uiStateDelegate
                    )
                },
                modifier = Modifier
                    .padding(start = 4.dp),
                enabled = !uiStateDelegate.value.isStreaming,
                interactionSource = null
                ,
                content = {
                    if (uiStateDelegate.value.isStreaming) {
                        // While streaming, the button is disabled and shows this spinner instead
                        // of the icon, so a second message cannot be sent from the button until
                        // the reply ends.
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            strokeWidth = 2.dp,
                            color = BrandRed
                        )
                    } else {
                        // The tint shows whether a send would go through: BrandRed when the field
                        // holds non-whitespace text, otherwise a fixed colour; for example "  "
                        // counts as blank and keeps the fixed colour.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.Send,
                            contentDescription = "发送", tint = if (inputTextDelegate.value.isNotBlank()) BrandRed
                            else Color(
                                0xFFCCCCCC
                            )
                        )
                    }
                }
            )
        })
}

// 输入非空且不在生成回复时发送，随后清空输入框并收起键盘
private fun sendFromKeyboard(
    aiViewModel: AiChatViewModel, focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?, inputTextDelegate: MutableState<String>,
    uiStateDelegate: State<AiChatUiState>
) {
    // isBlank treats whitespace-only input as empty, so "   " sends nothing and leaves the field
    // untouched; the streaming check repeats the button's enabled rule for the keyboard path,
    // which has no disabled state of its own.
    if (!inputTextDelegate.value.isBlank() && !uiStateDelegate.value.isStreaming) {
        // Trimming strips only outer whitespace: "  hi there " is sent as "hi there", with the
        // inner space kept.
        aiViewModel.sendMessage(inputTextDelegate.value.trim())
        // The text is read for sendMessage before this assignment, so clearing here cannot lose
        // the message; force = true drops focus even if the focused field would otherwise hold on
        // to it.
        inputTextDelegate.value = ""
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
    }
}

// 输入非空且不在生成回复时发送，随后清空输入框并收起键盘
private fun sendFromButton(
    aiViewModel: AiChatViewModel, focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?, inputTextDelegate: MutableState<String>,
    uiStateDelegate: State<AiChatUiState>
) {
    // Same steps as sendFromKeyboard, reached from the button's onClick; a change to either guard
    // should be made in both so the two send paths behave alike.
    if (!inputTextDelegate.value.isBlank() && !uiStateDelegate.value.isStreaming) {
        aiViewModel.sendMessage(inputTextDelegate.value.trim())
        inputTextDelegate.value = ""
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
    }
}

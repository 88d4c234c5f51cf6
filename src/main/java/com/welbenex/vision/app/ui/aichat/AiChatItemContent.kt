/*
 * Renders one chat message in a lazy list by casting the item at an index to AiChatMessage and
 * passing it to MessageRow, together with the avatar, flags and callbacks. User and UI state are
 * read from State holders, so a recomposition picks up their latest values. Callback objects are
 * remembered with their dependencies as keys, so they are rebuilt only when a key changes.
 */
package com.welbenex.vision.app.ui.aichat

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.aichat.model.AiChatMessage
import com.welbenex.vision.app.ui.aichat.model.AiChatRole

internal class AiChatItemContent(
    private val items: List<Any>,
    private val messages: List<AiChatMessage>,
    private val context: Context,
    private val aiViewModel: AiChatViewModel,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val currentUserState: State<User?>,
    private val uiStateState: State<AiChatUiState>,
    private val inputTextState: MutableState<String>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the item at this index is not an AiChatMessage.
        val message = items[index] as AiChatMessage
        val currentUser = currentUserState.value
        // avatarUrl takes avatarSigned first, then avatar, so a null user gives an empty string.
        MessageRow(
            message = message,
            avatarUrl = currentUser?.avatarSigned ?: currentUser?.avatar.orEmpty(),
            userAvatar = currentUserState.value?.avatar,
            showFeedback = !(index == 0 && message.role == AiChatRole.AI && message.content == "\u6b22\u8fce\u4f7f\u7528\u667a\u80fd\u5ba2\u670d\uff01"),
            suggestedQuestions = if (index == messages.lastIndex && message.role == AiChatRole.AI) {
                // Suggestions go only to the last AI message; the index is checked against
                // messages, not items.
                uiStateState.value.suggestions
            } else {
                emptyList()
            },
            isTtsLoading = uiStateState.value.isTtsLoading,
            onCopy = remember(context) { ClipboardCopyAction(context) },
            onPlayTts = remember(aiViewModel) { TtsRequestAction(aiViewModel) },
            onQuestionSelect = remember(focusManager, keyboardController, aiViewModel) {
                // inputTextState is not a remember key, so this instance keeps the state object it
                // was first given.
                SendQuestionAction(
                    focusManager = focusManager,
                    keyboardController = keyboardController,
                    aiViewModel = aiViewModel,
                    inputTextDelegate = inputTextState
                )
            }
        )
    }
}

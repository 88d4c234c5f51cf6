/*
 * Shows the AI chat conversation from the view model's UI state, the signed-in user from
 * UserStore, and a local input-text state. The message list puts a spinner item first while
 * history loads, then one item per message drawn by AiChatItemContent, with the input row pinned
 * below the list. The UI state, the user state and the input text are passed as State holders into
 * the item content and the input row, so each reads the latest values itself. Errors become one
 * toast each and are then cleared; an effect keeps the list scrolled to the newest message as
 * content grows. MessageRow draws a single bubble with optional copy and read-aloud actions and
 * tappable suggested questions.
 */
package com.welbenex.vision.app.ui.aichat

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.ui.aichat.model.AiChatMessage
import com.welbenex.vision.app.ui.aichat.model.AiChatRole
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.dividerGray
import com.welbenex.vision.app.ui.theme.textPrimary
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * AI 客服对话页：历史消息、流式回答、快捷问题、复制、朗读与新开对话。
 * 全屏路由 ai_chat 与悬浮球弹窗共用。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiChatScreen(
    onBack: () -> Unit,
    viewModel: AiChatViewModel
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState by uiStateDelegate
    // Starts as null until UserStore's flow emits its first value.
    val currentUserState = UserStore.userFlow.collectAsState(initial = null)
    // Held with remember, so the typed text survives recomposition but not recreation of the
    // screen; it is shared by the item content and the input row.
    val inputTextDelegate = remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val messages = uiState.messages

    // 语音合成的音频逐段播放，离开页面即停止
    LaunchedEffect(viewModel) {
        // The collector is created once per launch; the collection restarts only if the view model
        // instance changes.
        viewModel.audioEvents.collect(TtsAudioCollector(context))
    }

    // Same toast-then-clear pattern as elsewhere: a non-null error is shown once and handed back
    // through clearError.
    LaunchedEffect(uiState.error) {
        val error = uiState.error
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
            viewModel.clearError()
        }
    }

    // 新消息、逐字输出和快捷问题出现时滚到最后一条
    LaunchedEffect(messages.size, messages.lastOrNull()?.content?.length, uiState.suggestions) {
        // The keys include the last message's length, so every streamed chunk restarts the effect
        // and keeps the list pinned to the bottom.
        if (messages.isNotEmpty()) {
            // While loading, the spinner item sits at index 0 and shifts every message down by
            // one: with 3 messages the last one is at lastIndex 2 + 1 = 3.
            listState.scrollToItem(messages.lastIndex + if (uiState.isLoading) 1 else 0)
        }
    }

    // The light grey container colour is what shows around the white AI bubbles and the red user
    // bubbles.
    Scaffold(
        topBar = {
            TopAppBar(
                title = AiChatScreenSlots.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = AiChatScreenSlots.backIcon)
                },
                actions = { NewChatTopBarAction(viewModel) }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .navigationBarsPadding()
                .imePadding()
        ) {
            // weight(1f) gives the list all the height left above the input row; imePadding on the
            // parent column lifts both above the keyboard.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // The spinner is emitted before the messages, which is why the scroll index above
                // adds one while loading.
                if (uiState.isLoading) {
                    item(content = AiChatScreenSlots.loadingItem)
                }
                // Built per recomposition, so the item content sees the same messages list that
                // the count and keys below are taken from.
                val itemContent = AiChatItemContent(
                    messages, messages, context, viewModel, focusManager, keyboardController,
                    currentUserState, uiStateDelegate, inputTextDelegate
                )
                // Keys use the locally generated id, which stays the same when a streaming
                // message's content is updated, so the item keeps its place instead of being
                // recreated.
                items(
                    count = messages.size,
                    key = AiChatItemKey({ _, message -> (message as AiChatMessage).id }, messages),
                    contentType = AiChatItemContentType(messages),
                    itemContent = { index -> itemContent.invoke(this, index) }
                )
            }
            // Placed outside the LazyColumn, so the input row stays visible however far the list
            // is scrolled.
            AiChatInputRow(uiStateDelegate, viewModel, focusManager, keyboardController, inputTextDelegate)
        }
    }
}

/**
 * 一条消息：用户消息靠右（品牌红气泡 + 头像），AI 消息靠左。showFeedback 为 false（欢迎语）时不显示
 * 复制 / 朗读；suggestedQuestions 显示在消息下方，点击即发送。
 */
@Composable
internal fun MessageRow(
    message: AiChatMessage,
    avatarUrl: String,
    userAvatar: String?,
    showFeedback: Boolean,
    suggestedQuestions: List<String>,
    isTtsLoading: Boolean,
    onCopy: (String) -> Unit,
    onPlayTts: (AiChatMessage) -> Unit,
    onQuestionSelect: (String) -> Unit
) {
    // Only the USER role is laid out on the right; every other role is drawn as an AI message on
    // the left.
    val isUser = message.role == AiChatRole.USER
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start
        ) {
            // The AI badge is 36dp plus an 8dp spacer, 44dp in all, which matches the 44dp start
            // padding on the suggested questions below.
            if (!isUser) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(brandRed),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.AutoAwesome, contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
                }
                Spacer(modifier = Modifier.width(8.dp))
            }
            // weight with fill = false lets the bubble shrink to its text but never grow past the
            // space left beside the avatar, so long messages wrap instead of pushing the avatar
            // off screen.
            Column(
                modifier = Modifier.weight(1f, fill = false),
                horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
            ) {
                // 回答尚未输出第一个字时显示省略号
                Text(
                    text = if (message.isStreaming && message.content.isEmpty()) "…" else message.content,
                    color = if (isUser) Color.White else textPrimary,
                    fontSize = 15.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isUser) brandRed else Color.White)
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                )
                // Actions appear only on finished AI messages with feedback enabled, so they never
                // show under user messages, the welcome message or an answer still streaming.
                if (!isUser && showFeedback && !message.isStreaming) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TextButton(
                            onClick = { onCopy(message.content) },
                            content = AiChatScreenSlots.copyButtonContent
                        )
                        // While isTtsLoading is true the button is disabled and shows a small
                        // spinner instead of the speaker icon.
                        IconButton(onClick = { onPlayTts(message) }, enabled = !isTtsLoading) {
                            if (isTtsLoading) {
                                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = brandRed, strokeWidth = 2.dp)
                            } else {
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.VolumeUp,
                                    contentDescription = "朗读",
                                    tint = textSecondary,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                        }
                    }
                }
            }
            // The user's avatar comes after the bubble, mirroring the AI badge on the other side,
            // with the same 8dp gap.
            if (isUser) {
                Spacer(modifier = Modifier.width(8.dp))
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = null,
                    // 签名地址失效时退回原始头像地址
                    error = rememberAsyncImagePainter(userAvatar),
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(dividerGray)
                )
            }
        }
        // Each suggestion is its own tappable chip under the message; an empty list adds nothing.
        suggestedQuestions.forEach { question ->
            Text(
                text = question,
                color = brandRed,
                fontSize = 13.sp,
                modifier = Modifier
                    .padding(start = 44.dp, top = 6.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .border(1.dp, brandRed, RoundedCornerShape(16.dp))
                    .clickable { onQuestionSelect(question) }
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            )
        }
    }
}

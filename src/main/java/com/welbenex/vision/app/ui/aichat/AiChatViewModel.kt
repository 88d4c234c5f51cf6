/*
 * Drives an AI customer-service chat screen: on start it restores a saved conversation id, then
 * either loads that conversation's history or shows a welcome message. sendMessage adds a user
 * message and an empty streaming AI placeholder, then runs two coroutines that share pendingChars
 * and sseFinished. The SSE collector appends answer text to the buffer, and the typing loop moves
 * one character at a time into the placeholder. When the stream ends, a follow-up coroutine waits
 * for the buffer to drain before clearing the streaming flags and fetching suggested questions for
 * the server message id. Speech audio is delivered through a separate shared flow, and newChat
 * cancels all work and resets the state.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welbenex.vision.app.data.store.AiConversationStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.ui.aichat.model.AiChatMessage
import com.welbenex.vision.app.ui.aichat.model.AiChatRole

import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * AI 智能客服 ViewModel
 *
 * 管理 SSE 流式对话、逐字打字机效果、快捷问题和 TTS。
 * conversationId 持久化 + 打字机流式渲染。
 */
class AiChatViewModel : ViewModel() {

    /**
     * Taken from the ApiClient singleton; every network call in this class goes through it.
     */
    private val apiService: ApiService = ApiClient.apiService

    /**
     * All changes go through update, so the typing loop, the SSE collector and the suggestion
     * fetch each modify the latest state instead of overwriting one another's changes.
     */
    private val _uiState = MutableStateFlow(AiChatUiState())
    val uiState: StateFlow<AiChatUiState> = _uiState.asStateFlow()

    /** TTS 播放事件（SharedFlow，供 Screen 层一次性消费） */
    private val _audioEvents = MutableSharedFlow<ByteArray>(extraBufferCapacity = 1)
    /**
     * There is no replay, so audio emitted while nothing collects is not kept. The single extra
     * buffer slot lets tryEmit hand a clip to a slow collector without suspending.
     */
    val audioEvents: SharedFlow<ByteArray> = _audioEvents.asSharedFlow()

    /** 当前对话 ID（持久化到 AiConversationStore） */
    private var conversationId: String? = null

    /** 正在流式输出的消息 ID */
    private var streamingMessageId: String? = null

    /** SSE 流收集协程 */
    private var sseCollectionJob: Job? = null

    /** 打字机打字协程 */
    private var typingJob: Job? = null

    /** 快捷问题拉取协程 */
    private var suggestionsJob: Job? = null

    /** SSE 是否已结束（标记供打字机协程检测） */
    @Volatile
    private var sseFinished: Boolean = false

    /** 待渲染的文字缓冲区（SSE 写入，打字机消费） */
    private val pendingChars = StringBuilder()

    /**
     * The saved id is read in a coroutine, so for a moment the state holds no messages until
     * history or the welcome message arrives.
     */
    init {
        // 启动时恢复 / 加载历史对话
        viewModelScope.launch {
            val savedConvId = AiConversationStore.getConversationId()
            conversationId = savedConvId

            // A null or blank saved id counts as having no conversation.
            if (!savedConvId.isNullOrBlank()) {
                loadHistory(savedConvId)
            } else {
                appendWelcomeMessage()
            }
        }
    }

    // ==================== 历史加载 ====================

    private fun appendWelcomeMessage() {
        val welcome = AiChatMessage(
            role = AiChatRole.AI,
            content = "欢迎使用智能客服！"
        )
        // The welcome message is prepended so that it stays first, even if messages were added
        // before this runs.
        _uiState.update { it.copy(messages = listOf(welcome) + it.messages) }
    }

    private fun loadHistory(convId: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            // getAiMessages returns a Result; success and failure are handled separately below.
            val result = apiService.getAiMessages(convId)
            result.onSuccess { historyMessages ->
                val messages = mutableListOf<AiChatMessage>()
                // Each record becomes two messages, the question and then the answer. createdAt is
                // in seconds and is turned into milliseconds, and the answer gets one extra
                // millisecond so it sorts after its question. For example, createdAt 100 gives
                // 100000 and 100001; a missing createdAt gives 0 and 1.
                historyMessages.forEach { msg ->
                    val ts = (msg.createdAt ?: 0) * 1000L

                    // 用户问题
                    messages.add(AiChatMessage(
                        role = AiChatRole.USER,
                        content = msg.query,
                        timestamp = ts
                    ))

                    // AI 回答
                    messages.add(AiChatMessage(
                        role = AiChatRole.AI,
                        content = msg.answer,
                        messageId = msg.id,
                        timestamp = ts + 1
                    ))
                }

                if (messages.isNotEmpty()) {
                    // History goes before any messages already in the state, such as ones sent
                    // while loading.
                    _uiState.update { it.copy(messages = messages + it.messages, isLoading = false) }

                    // 拉取最后一条 AI 消息的快捷问题
                    val lastAiMsgId = messages.lastOrNull { it.role == AiChatRole.AI && it.messageId != null }?.messageId
                    // Suggestions are fetched only for the last AI message that carries a server
                    // messageId.
                    if (lastAiMsgId != null) {
                        fetchSuggestedQuestions(lastAiMsgId)
                    }
                } else {
                    appendWelcomeMessage()
                }
            }
            // On failure the error is shown and the welcome message is still added.
            result.onFailure { e ->
                _uiState.update { it.copy(isLoading = false, error = e.message) }
                appendWelcomeMessage()
            }

            // Clears isLoading on every path, including a successful load with an empty history.
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    // ==================== 发送消息 ====================

    /**
     * 发送用户消息并通过 SSE 流式接收 AI 回复，逐字渲染
     */
    fun sendMessage(query: String) {
        if (query.isBlank()) return
        // Only one reply can stream at a time; isStreaming stays true until the typed text has
        // fully drained.
        if (_uiState.value.isStreaming) return

        // 清理上一轮
        sseCollectionJob?.cancel()
        // Cancelling the old jobs and resetting the shared buffer and flag keeps leftover
        // characters from the last round out of the new placeholder.
        typingJob?.cancel()
        pendingChars.clear()
        sseFinished = false

        // 1. 添加用户消息
        val userMessage = AiChatMessage(
            role = AiChatRole.USER,
            content = query
        )

        // 2. 添加空的 AI 流式占位消息
        val aiMsgId = UUID.randomUUID().toString()
        // The local UUID finds this placeholder in later updates; the server messageId is filled
        // in once the stream ends.
        val aiMessage = AiChatMessage(
            id = aiMsgId,
            role = AiChatRole.AI,
            content = "",
            isStreaming = true
        )

        // Old suggestions are cleared here, so a failed suggestion fetch later leaves the list
        // empty.
        _uiState.update {
            it.copy(
                messages = it.messages + userMessage + aiMessage,
                isStreaming = true,
                error = null,
                suggestions = emptyList() // 发送新消息前清空旧快捷问题
            )
        }

        streamingMessageId = aiMsgId

        // 启动打字机效果（独立协程，逐字消费 pendingChars）
        startTypingEffect(aiMsgId)

        // 3. 启动 SSE 流收集
        sseCollectionJob = viewModelScope.launch {
            // Only the first non-blank conversation and message ids are kept; later events cannot
            // change them.
            var receivedConvId: String? = null
            var receivedMsgId: String? = null

            // collect suspends until the stream completes or this job is cancelled.
            apiService.streamAiChat(message = query, conversationId = conversationId).collect { event ->
                when (event.event) {
                    "message" -> {
                        // 逐字追加 answer 到 pendingChars（不直接写 UI）
                        val answer = event.answer ?: ""
                        if (answer.isNotEmpty()) {
                            // The lock is needed because the typing coroutine removes characters
                            // from the same builder.
                            synchronized(pendingChars) {
                                pendingChars.append(answer)
                            }
                        }
                        // 记录 conversationId
                        if (receivedConvId == null && !event.conversationId.isNullOrBlank()) {
                            receivedConvId = event.conversationId
                        }
                        if (receivedMsgId == null && !event.messageId.isNullOrBlank()) {
                            receivedMsgId = event.messageId
                        }
                    }
                    "connected" -> {
                        // 连接建立，无需处理
                    }
                    "message_end" -> {
                        // 记录最终 conversationId / messageId
                        if (receivedConvId == null && !event.conversationId.isNullOrBlank()) {
                            receivedConvId = event.conversationId
                        }
                        if (receivedMsgId == null && !event.messageId.isNullOrBlank()) {
                            receivedMsgId = event.messageId
                        }

                        // 标记 SSE 结束（打字机协程输出完剩余字符后停止）
                        sseFinished = true

                        // 持久化 conversationId
                        val convId = receivedConvId
                        // The id is written to the store only when it differs from the current
                        // one.
                        if (!convId.isNullOrBlank() && convId != conversationId) {
                            conversationId = convId
                            AiConversationStore.saveConversationId(convId)
                        }

                        // 等待打字机缓冲区清空后再更新最终状态
                        launch {
                            // 轮询等待缓冲区清空（打字机协程消费完成）
                            while (pendingChars.isNotEmpty()) {
                                // Polls every 30 ms. This coroutine is a child of
                                // sseCollectionJob, so cancelling that job in sendMessage, newChat
                                // or onCleared also ends the wait.
                                delay(30)
                            }

                            // 更新最终 messageId，清除 isStreaming
                            val finalMsgId = receivedMsgId
                            // With a server message id, the placeholder gets that id and
                            // suggestions are fetched. Without one, only the streaming flags are
                            // cleared.
                            if (finalMsgId != null) {
                                _uiState.update { state ->
                                    val updated = state.messages.map { msg ->
                                        if (msg.id == aiMsgId) {
                                            msg.copy(
                                                isStreaming = false,
                                                messageId = finalMsgId
                                            )
                                        } else msg
                                    }
                                    // isStreaming becomes false only after the buffer is empty,
                                    // which is what lets sendMessage accept the next query.
                                    state.copy(messages = updated, isStreaming = false)
                                }
                                // 获取快捷问题
                                fetchSuggestedQuestions(finalMsgId)
                            } else {
                                _uiState.update { state ->
                                    val updated = state.messages.map { msg ->
                                        if (msg.id == aiMsgId) msg.copy(isStreaming = false) else msg
                                    }
                                    state.copy(messages = updated, isStreaming = false)
                                }
                            }
                        }

                        // 不在这里 break，让打字机自然结束
                    }
                    "error" -> {
                        // Setting sseFinished lets the typing loop stop once it has typed whatever
                        // is still buffered.
                        sseFinished = true
                        val errMsg = event.errorMessage ?: "AI 服务暂时不可用"
                        _uiState.update { state ->
                            val updated = state.messages.map { msg ->
                                if (msg.id == aiMsgId) {
                                    // The warning replaces the content only if nothing has been
                                    // typed yet; a partial answer is kept.
                                    msg.copy(
                                        isStreaming = false,
                                        content = if (msg.content.isBlank()) "⚠️ $errMsg" else msg.content
                                    )
                                } else msg
                            }
                            state.copy(
                                messages = updated,
                                isStreaming = false,
                                error = errMsg
                            )
                        }
                    }
                }
            }

            // Flow 收完后（正常情况下对应 message_end 或 error）
            // 若 SSE 因连接断开等原因提前结束，标记完成
            if (!sseFinished) {
                // Covers a stream that ends without message_end or error. The flags are cleared at
                // once, while the typing loop still finishes the remaining buffer because
                // sseFinished is now true.
                sseFinished = true
                _uiState.update { state ->
                    val updated = state.messages.map { msg ->
                        if (msg.id == aiMsgId) msg.copy(isStreaming = false) else msg
                    }
                    state.copy(messages = updated, isStreaming = false)
                }
            }
        }
    }

    /**
     * 打字机效果：独立协程定时从 pendingChars 取字更新 UI
     * SSE message_end / error 后会标记 sseFinished，打字机将输出剩余字符后停止
     */
    private fun startTypingEffect(msgId: String) {
        // The loop ends when sseFinished is set and the buffer is empty, or when the job is
        // cancelled.
        typingJob = viewModelScope.launch {
            while (isActive) {
                // 从缓冲区取一个字符
                val char = synchronized(pendingChars) {
                    if (pendingChars.isNotEmpty()) {
                        // The head character is read and removed under the same lock the collector
                        // uses for appending, so no character is lost or taken twice.
                        val c = pendingChars[0]
                        pendingChars.deleteCharAt(0)
                        c
                    } else null
                }

                if (char != null) {
                    // 追加字符到当前 AI 消息
                    _uiState.update { state ->
                        val updated = state.messages.map { msg ->
                            if (msg.id == msgId) {
                                // Every character causes a full state update; at 20 ms per
                                // character, a 50-character answer takes at least one second to
                                // appear.
                                msg.copy(content = msg.content + char)
                            } else msg
                        }
                        state.copy(messages = updated)
                    }
                    delay(20) // 每字 20ms，流畅自然
                } else if (sseFinished) {
                    // SSE 已结束且缓冲区清空 → 打字完成
                    break
                } else {
                    // 缓冲区暂时为空但 SSE 还在继续，等待更多字符
                    delay(10)
                }
            }
        }
    }

    /**
     * 拉取建议问题
     */
    private fun fetchSuggestedQuestions(messageId: String) {
        // Cancelling the previous fetch stops an older result from overwriting newer suggestions.
        suggestionsJob?.cancel()
        suggestionsJob = viewModelScope.launch {
            val result = apiService.getAiSuggestedQuestions(messageId)
            // On failure nothing changes, so the suggestions stay as they were.
            result.onSuccess { suggestions ->
                _uiState.update { it.copy(suggestions = suggestions) }
            }
            // 失败不影响主流程，静默忽略
        }
    }

    // ==================== 新对话 / 清空 ====================

    fun newChat() {
        // Stops streaming, typing and suggestion work before resetting, so no late update reaches
        // the fresh state.
        sseCollectionJob?.cancel()
        typingJob?.cancel()
        suggestionsJob?.cancel()
        pendingChars.clear()
        sseFinished = false
        conversationId = null
        streamingMessageId = null

        // The stored id is cleared in its own coroutine, while the in-memory reset below happens
        // immediately.
        viewModelScope.launch {
            AiConversationStore.clearConversationId()
        }

        // Replacing the whole state also drops any error, suggestions and loading flags.
        _uiState.value = AiChatUiState(
            messages = listOf(
                AiChatMessage(
                    role = AiChatRole.AI,
                    content = "欢迎使用智能客服！"
                )
            )
        )
    }

    // ==================== TTS ====================

    /**
     * 语音合成播放
     */
    fun requestTts(messageId: String, text: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isTtsLoading = true) }

            // The message id and text are both sent; on success the returned bytes are passed on
            // as one clip.
            val result = apiService.getAiTextToAudio(messageId, text)
            result.onSuccess { audioBytes ->
                _uiState.update { it.copy(isTtsLoading = false) }
                // The bytes reach the Screen only through audioEvents, which plays them.
                _audioEvents.tryEmit(audioBytes)
            }
            result.onFailure {
                // Any failure shows the same fixed message instead of the exception text.
                _uiState.update { it.copy(error = "语音合成失败", isTtsLoading = false) }
            }
        }
    }

    // ==================== Error ====================

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    override fun onCleared() {
        super.onCleared()
        // Only the SSE and typing jobs are cancelled here; viewModelScope itself is cancelled when
        // the ViewModel is cleared.
        sseCollectionJob?.cancel()
        typingJob?.cancel()
    }
}

package com.welbenex.vision.app.ui.aichat.model

import java.util.UUID

/** 对话中一条消息的发送方 */
enum class AiChatRole { USER, AI }

/**
 * 对话中的一条消息。id 为本地生成，messageId 为服务端消息 ID（AI 回答结束后才有，TTS 与快捷问题依赖它）。
 */
data class AiChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: AiChatRole,
    val content: String,
    val messageId: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val isStreaming: Boolean = false
)

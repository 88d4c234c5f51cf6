package com.welbenex.vision.app.ui.aichat

import com.welbenex.vision.app.ui.aichat.model.AiChatMessage

/**
 * AI 客服页面状态
 */
data class AiChatUiState(
    val messages: List<AiChatMessage> = emptyList(),
    /** 历史消息加载中 */
    val isLoading: Boolean = false,
    /** AI 回复生成中（发送按钮不可用） */
    val isStreaming: Boolean = false,
    val error: String? = null,
    /** 最后一条 AI 回答的快捷问题 */
    val suggestions: List<String> = emptyList(),
    val isTtsLoading: Boolean = false
)

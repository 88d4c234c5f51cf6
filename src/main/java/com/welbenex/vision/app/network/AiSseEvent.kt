package com.welbenex.vision.app.network

/**
 * One server-sent event from the AI chat stream; every field may be absent.
 */
data class AiSseEvent(
    val event: String?,
    val answer: String?,
    val conversationId: String?,
    val messageId: String?,
    val errorMessage: String?,
)

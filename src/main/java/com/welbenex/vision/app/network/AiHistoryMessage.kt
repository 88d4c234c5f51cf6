package com.welbenex.vision.app.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ═══════════════════════════════════════════════════════════════════════════════
// AI Assistant Models
// ═══════════════════════════════════════════════════════════════════════════════

@Serializable
data class AiHistoryMessage(
    val id: String,
    @SerialName("conversation_id") val conversationId: String,
    val query: String,
    val answer: String,
    @SerialName("created_at") val createdAt: Long? = null,
)

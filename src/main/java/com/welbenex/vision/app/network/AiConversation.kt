package com.welbenex.vision.app.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── AI 对话 ──────────────────────────────────────────────────────────────────────────────

@Serializable
data class AiConversation(
    val id: String,
    val name: String? = null,
    @SerialName("created_at") val createdAt: Long? = null,
    @SerialName("updated_at") val updatedAt: Long? = null
)

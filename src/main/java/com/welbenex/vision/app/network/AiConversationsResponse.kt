/*
 * Decodes one page of AI conversations, with its page size and whether more follow.
 */
package com.welbenex.vision.app.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode as an empty final page with limit 20.
 */
@Serializable
private data class AiConversationsResponse(
    val data: List<AiConversation> = emptyList(),
    val limit: Int = 20,
    @SerialName("has_more") val hasMore: Boolean = false,
)

/*
 * Models one page of AI history messages; missing JSON keys take the declared defaults.
 */
package com.welbenex.vision.app.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiMessagesResponse(
    val data: List<AiHistoryMessage> = emptyList(),
    val limit: Int = 20,
    @SerialName("has_more") val hasMore: Boolean = false,
)

/*
 * Decodes a live comment from snake_case JSON keys; id, liveId and content must be present, the
 * rest default to null.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveComment(
    val id: Int,
    @SerialName("live_id") val liveId: Int,
    @SerialName("user_id") val userId: Int? = null,
    val content: String,
    val status: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    val user: User? = null,
)

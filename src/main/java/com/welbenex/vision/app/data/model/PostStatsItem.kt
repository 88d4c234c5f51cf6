/*
 * Serializable stats post entry; only id is required, and other fields default to null when
 * absent.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostStatsItem(
    val id: Long,
    @SerialName("created_at") val createdAt: String? = null,
    val content: String? = null,
    val user: User? = null
)

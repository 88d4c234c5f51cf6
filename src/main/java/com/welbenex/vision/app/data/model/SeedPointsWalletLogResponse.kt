/*
 * Carries one decoded wallet log entry, with amounts kept as strings.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent optional keys decode as null, and the created_at key maps to createdAt.
 */
@Serializable
data class SeedPointsWalletLogResponse(
    val id: Int,
    val title: String,
    val change: String,
    val balance: String? = null,
    val remark: String? = null,
    @SerialName("created_at") val createdAt: String? = null
)

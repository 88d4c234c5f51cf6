package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 用户的 key-value 元数据项
 */
@Serializable
data class UserMetadataItem(
    val id: Int,
    val key: String,
    val value: String,
    @SerialName("updated_at") val updatedAt: String? = null
)

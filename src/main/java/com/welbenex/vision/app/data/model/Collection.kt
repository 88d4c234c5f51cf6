package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 合集（栏目）模型
 */
@Serializable
data class Collection(
    val id: Int,
    val title: String,
    val description: String? = null,
    val cover: String? = null,
    @SerialName("post_count") val postCount: Int = 0
)

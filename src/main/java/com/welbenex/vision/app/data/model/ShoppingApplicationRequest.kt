package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 种草申请请求
@Serializable
data class ShoppingApplicationRequest(
    @SerialName("original_content") val originalContent: String,
    @SerialName("recommend_reason") val recommendReason: String? = null
)

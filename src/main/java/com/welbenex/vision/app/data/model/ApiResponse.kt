package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

/**
 * 统一 API 响应结构
 */
@Serializable
data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T? = null,
    val errors: Map<String, List<String>>? = null
)

package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

/**
 * 检查手机号响应体
 */
@Serializable
data class CheckPhoneResponse(
    val status: Boolean,
    val exists: Boolean,
)

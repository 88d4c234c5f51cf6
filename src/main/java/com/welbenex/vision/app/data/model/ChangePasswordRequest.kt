package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 修改密码请求体
 *   password               新密码
 *   password_confirmation  同 password
 */
@Serializable
data class ChangePasswordRequest(
    val password: String,
    @SerialName("password_confirmation")
    val passwordConfirmation: String
)

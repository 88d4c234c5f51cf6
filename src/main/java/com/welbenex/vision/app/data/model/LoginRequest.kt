/*
 * Request body for login, serialized with kotlinx.serialization; the password is required.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val phone: String? = null,
    @SerialName("user_id") val userId: Int? = null,
    val password: String,
)

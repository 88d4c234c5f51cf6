/*
 * Holds registration fields for kotlinx.serialization, with keys matching property names except
 * passwordConfirmation.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * pid defaults to null, so callers may leave it out.
 */
@Serializable
data class RegisterRequest(
    val phone: String,
    val code: String,
    val nickname: String,
    val password: String,
    @SerialName("password_confirmation")
    val passwordConfirmation: String,
    val pid: Int? = null
)

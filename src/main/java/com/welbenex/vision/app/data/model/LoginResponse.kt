/*
 * Serializable login reply that pairs a User with a token string.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(val user: User, val token: String)

/*
 * Carries the user attached to a recommendation; each field falls back to null when its JSON key
 * is absent.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SeedProductRecommendationUser(
    val id: Int? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    @SerialName("avatar_signed")
    val avatarSigned: String? = null
)

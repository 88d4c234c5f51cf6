/*
 * Carries one recommendation from JSON; recommend_reason must be present, while a missing user
 * decodes as null.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SeedProductRecommendation(
    @SerialName("recommend_reason")
    val recommendReason: String,
    val user: SeedProductRecommendationUser? = null
)

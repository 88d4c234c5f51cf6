/*
 * Decodes an ad entry from JSON with snake_case keys.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing cover, title or summary become null; id and all cta fields are required.
 */
@Serializable
data class InFeedAd(
    val id: Int,
    @SerialName("cover_url") val coverUrl: String? = null,
    val title: String? = null,
    val summary: String? = null,
    val cta: String,
    @SerialName("cta_type") val ctaType: String,
    @SerialName("cta_target") val ctaTarget: String,
)

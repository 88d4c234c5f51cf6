/*
 * Holds a daily greeting ad decoded with kotlinx.serialization, with plain and signed cover and
 * video URLs plus a link.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; every other field becomes null when its JSON key is absent.
 */
@Serializable
data class DailyGreetingAdPayload(
    val id: Int,
    val type: String? = null,
    val title: String? = null,
    val cover: String? = null,
    @SerialName("cover_signed")
    val coverSigned: String? = null,
    @SerialName("video_url")
    val videoUrl: String? = null,
    @SerialName("video_url_signed")
    val videoUrlSigned: String? = null,
    @SerialName("link_url")
    val linkUrl: String? = null,
)

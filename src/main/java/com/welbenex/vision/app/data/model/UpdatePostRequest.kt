/*
 * Serializable request body carrying a post's editable fields, with kotlinx.serialization mapping
 * multi-word properties to snake_case JSON keys.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a request can be built naming only the
 * fields it sets; whether nulls are written out depends on the Json instance that encodes it.
 */
@Serializable
data class UpdatePostRequest(
    val title: String? = null,
    val content: String? = null,
    @SerialName("cover_image")
    val coverImage: String? = null,
    @SerialName("user_status")
    val userStatus: String? = null,
    @SerialName("visibility_levels")
    val visibilityLevels: List<Int>? = null,
    @SerialName("visibility_user_ids")
    val visibilityUserIds: List<Long>? = null,
    val location: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("allow_comment")
    val allowComment: Boolean? = null,
    @SerialName("allow_download")
    val allowDownload: Boolean? = null,
    val tags: List<String>? = null,
    val topics: List<Int>? = null,
    val media: List<MediaItem>? = null
)

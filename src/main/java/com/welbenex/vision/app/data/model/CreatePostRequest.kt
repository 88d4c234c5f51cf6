/*
 * Defines the serializable request body for creating a post, with @SerialName mapping camelCase
 * properties to snake_case JSON keys.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only type and media must be given; the rest default to null, userStatus to "public",
 * allowComment to true and allowDownload to false.
 */
@Serializable
data class CreatePostRequest(
    val title: String? = null,
    val content: String? = null,
    val type: String,
    val media: List<MediaItem>,
    @SerialName("cover_image") val coverImage: String? = null,
    val tags: List<String>? = null,
    val topics: List<Int>? = null,
    @SerialName("user_status") val userStatus: String = "public",
    @SerialName("visibility_levels") val visibilityLevels: List<Int>? = null,
    @SerialName("visibility_user_ids") val visibilityUserIds: List<Long>? = null,
    @SerialName("collection_ids") val collectionIds: List<Int>? = null,
    @SerialName("allow_comment") val allowComment: Boolean = true,
    @SerialName("allow_download") val allowDownload: Boolean = false,
)

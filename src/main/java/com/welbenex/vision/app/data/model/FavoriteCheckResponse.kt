/*
 * Decodes a JSON reply telling whether a favorite and its post exist.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing post_status decodes to null.
 */
@Serializable
data class FavoriteCheckResponse(
    @SerialName("favorite_exists") val favoriteExists: Boolean,
    @SerialName("post_exists") val postExists: Boolean,
    @SerialName("post_status") val postStatus: String? = null,
)

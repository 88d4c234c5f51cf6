/*
 * Pairs a viewed post with its viewed_at time, kept as an unparsed string.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostFootprintItem(
    @SerialName("viewed_at") val viewedAt: String,
    val post: Post
)

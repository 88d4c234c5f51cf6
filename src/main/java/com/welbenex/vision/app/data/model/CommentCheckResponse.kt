package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Whether a comment and its post still exist, with the post's status if given. */
@Serializable
data class CommentCheckResponse(
    @SerialName("comment_exists") val commentExists: Boolean,
    @SerialName("post_exists") val postExists: Boolean,
    @SerialName("post_status") val postStatus: String? = null,
)

/*
 * Request body for posting a comment; parentId and replyToUserId default to null and serialize
 * under snake_case keys.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostCommentRequest(
    val content: String,
    @SerialName("parent_id") val parentId: Int? = null,
    @SerialName("reply_to_user_id") val replyToUserId: Int? = null,
)

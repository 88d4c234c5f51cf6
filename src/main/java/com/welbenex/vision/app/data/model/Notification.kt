package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 通知消息模型；type 为 like/comment/reply/follow/favorite/system
 */
@Serializable
data class Notification(
    val id: Int,
    val type: String,
    val content: String? = null,
    @SerialName("is_read") val isRead: Boolean = false,
    @SerialName("created_at") val createdAt: String,
    val sender: User? = null,
    val data: NotificationData? = null,
    @SerialName("post_thumbnail_signed") val postThumbnailSigned: String? = null
)

/**
 * 通知附带的数据，目前只有关联的帖子 id
 */
@Serializable
data class NotificationData(
    @SerialName("post_id") val postId: Int? = null
)

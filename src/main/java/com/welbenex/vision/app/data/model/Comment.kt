package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 评论/回复模型
 */
@Serializable
data class Comment(
    val id: Int,
    val content: String,
    @SerialName("like_count") val likeCount: Int = 0,
    @SerialName("reply_count") val replyCount: Int = 0,
    @SerialName("parent_id") val parentId: Int? = null,
    @SerialName("created_at") val createdAt: String,
    val user: User,
    @SerialName("reply_to_user") val replyToUser: User? = null,
    val replies: List<Comment> = emptyList(),
    @SerialName("is_liked") val isLiked: Boolean = false,
    val post: CommentPostRef? = null
) {
    /**
     * 转换为 Blogger 模型
     */
    val author: Blogger get() {
        // Name falls back from nickname to name; avatarUrl prefers the signed URL, then the plain
        // one, then an empty string, so it is never null, while avatarKey keeps only the plain
        // avatar and may be null.
        return Blogger(
            id = user.id.toString(),
            nickname = user.nickname ?: user.name,
            avatarUrl = user.avatarSigned ?: user.avatar ?: "",
            avatarKey = user.avatar
        )
    }

    /**
     * 获取发布时间
     */
    val publishTime: String get() = createdAt
}

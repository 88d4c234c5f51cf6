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
    fun getAuthor(): Blogger {
        // Name falls back from nickname to name; avatar prefers the signed URL, then the plain
        // one, then an empty string, so it is never null, while avatarUrl keeps only the plain
        // avatar and may be null.
        return Blogger(
            id = user.id.toString(),
            name = user.nickname ?: user.name,
            avatar = user.avatarSigned ?: user.avatar ?: "",
            avatarUrl = user.avatar
        )
    }

    /**
     * 获取发布时间
     */
    fun getPublishTime(): String = createdAt
}

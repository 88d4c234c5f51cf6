/*
 * Caches the user's own comments as flat Room rows and rebuilds Comment objects from them. Nested
 * User values are stored as JSON text through one shared Json instance. The post reference is
 * split into three nullable columns. Replies are not stored, so every Comment read back has an
 * empty replies list.
 */
package com.welbenex.vision.app.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.CommentPostRef
import com.welbenex.vision.app.data.model.User
import kotlinx.serialization.json.Json

/**
 * 本地缓存的“我的评论”。
 */
@Entity(tableName = "my_comments")
data class MyCommentEntity(
    @PrimaryKey val id: Int,
    val content: String,
    val likeCount: Int,
    val replyCount: Int,
    val parentId: Int?,
    val createdAt: String,
    val isLiked: Boolean,
    // User objects stored as serialized JSON
    val userJson: String,
    val replyToUserJson: String?,
    // Referenced post, flattened
    val postId: Int?,
    val postTitle: String?,
    val postType: String?
) {
    /**
     * Decoding userJson throws if the stored text is not valid User JSON. A post is attached only
     * when postId is non-null. For example, postId = 7 with a null title gives CommentPostRef(7,
     * null, postType). With postId = null, the title and type are dropped even if they are set.
     */
    fun toComment(): Comment = Comment(
        id = id,
        content = content,
        likeCount = likeCount,
        replyCount = replyCount,
        parentId = parentId,
        createdAt = createdAt,
        user = json.decodeFromString(User.serializer(), userJson),
        replyToUser = replyToUserJson?.let { json.decodeFromString(User.serializer(), it) },
        post = postId?.let { CommentPostRef(id = it, title = postTitle, type = postType) },
        replies = emptyList(),
        isLiked = isLiked
    )

    companion object {
        // ignoreUnknownKeys makes decoding skip JSON keys that User does not declare instead of
        // failing. fromComment encodes with this same instance, so both directions share one
        // configuration.
        private val json = Json { ignoreUnknownKeys = true }

        // Flattens a Comment for storage. c.replies is never read. A null post puts null in all
        // three post columns, which toComment turns back into a null post.
        fun fromComment(c: Comment): MyCommentEntity = MyCommentEntity(
            id = c.id,
            content = c.content,
            likeCount = c.likeCount,
            replyCount = c.replyCount,
            parentId = c.parentId,
            createdAt = c.createdAt,
            isLiked = c.isLiked,
            userJson = json.encodeToString(User.serializer(), c.user),
            replyToUserJson = c.replyToUser?.let { json.encodeToString(User.serializer(), it) },
            postId = c.post?.id,
            postTitle = c.post?.title,
            postType = c.post?.type
        )
    }
}

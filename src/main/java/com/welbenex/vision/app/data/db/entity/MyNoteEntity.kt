/*
 * Converts a Post to a flat row of the my_notes table and back again. fromPost copies the post's
 * own fields and spreads its author User across user-prefixed columns. It also encodes the media,
 * tags and topics lists as JSON strings, using the Json instance held in the companion object.
 * toPost reverses this: it rebuilds the User from those columns and decodes the three JSON
 * columns. A Post saved with fromPost and read back with toPost matches the original, except that
 * a null allowDownload comes back as false.
 */
package com.welbenex.vision.app.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostMedia
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.model.Topic
import com.welbenex.vision.app.data.model.User
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 我的笔记 Room 实体
 *
 * media/tags/topics 以 JSON 字符串存储，读取时反序列化。
 */
@Entity(tableName = "my_notes")
data class MyNoteEntity(
    @PrimaryKey val id: Int,

    // Post 基础字段
    val type: String,
    val title: String?,
    val content: String?,
    val coverImage: String?,
    val coverImageSigned: String?,
    val status: String,
    val userStatus: String,
    val location: String?,
    val latitude: Double?,
    val longitude: Double?,
    val allowComment: Boolean,
    val allowDownload: Boolean,
    val viewCount: Int?,
    val likeCount: Int?,
    val commentCount: Int?,
    val favoriteCount: Int?,
    val shareCount: Int?,
    val hotScore: Double,
    val publishedAt: String?,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val isLiked: Boolean,
    val isFavorited: Boolean,

    // User 嵌入字段
    val userId: Int,
    val userName: String,
    val userNickname: String?,
    val userAvatar: String?,
    val userAvatarSigned: String?,
    val userCover: String?,
    val userCoverSigned: String?,
    val userCoverVideo: String?,
    val userCoverVideoSigned: String?,
    val userBio: String?,
    val userIsVerified: Boolean,
    val userPostCount: Int,
    val userFollowerCount: Int,
    val userFollowingCount: Int,
    val userLikeCount: Int,
    val userIsFollowing: Boolean?,

    // 嵌套列表字段（JSON 数组字符串）
    val mediaJson: String,
    val tagsJson: String,
    val topicsJson: String
) {
    /**
     * Rebuilds the Post in two steps: first the author User from the user-prefixed columns, then
     * the Post with that User nested inside it. The three list fields are decoded separately, so
     * one bad JSON column leaves the other two untouched.
     */
    fun toPost(): Post {
        // This mapping must mirror the user-prefixed columns that fromPost fills. Adding a field
        // to User therefore means adding a constructor column, a line in fromPost and a line here,
        // and that change alters the table's schema.
        val user = User(
            id = userId,
            name = userName,
            nickname = userNickname,
            avatar = userAvatar,
            avatarSigned = userAvatarSigned,
            cover = userCover,
            coverSigned = userCoverSigned,
            coverVideo = userCoverVideo,
            coverVideoSigned = userCoverVideoSigned,
            bio = userBio,
            isVerified = userIsVerified,
            postCount = userPostCount,
            followerCount = userFollowerCount,
            followingCount = userFollowingCount,
            likeCount = userLikeCount,
            isFollowing = userIsFollowing
        )
        // Any exception while decoding a list column, such as malformed JSON like a truncated "[{"
        // or a shape that does not match the element type, is caught and replaced with an empty
        // list. A damaged row still yields a Post, but that Post silently loses its media, tags or
        // topics. isLiked and isFavorited come back as they were when the row was written.
        return Post(
            id = id,
            title = title,
            content = content,
            type = type,
            coverImage = coverImage,
            coverImageSigned = coverImageSigned,
            status = status,
            userStatus = userStatus,
            location = location,
            latitude = latitude,
            longitude = longitude,
            allowComment = allowComment,
            allowDownload = allowDownload,
            viewCount = viewCount,
            likeCount = likeCount,
            commentCount = commentCount,
            favoriteCount = favoriteCount,
            shareCount = shareCount,
            hotScore = hotScore,
            publishedAt = publishedAt,
            createdAt = createdAt,
            updatedAt = updatedAt,
            deletedAt = deletedAt,
            user = user,
            media = try { json.decodeFromString<List<PostMedia>>(mediaJson) } catch (e: Exception) { emptyList() },
            tags = try { json.decodeFromString<List<Tag>>(tagsJson) } catch (e: Exception) { emptyList() },
            topics = try { json.decodeFromString<List<Topic>>(topicsJson) } catch (e: Exception) { emptyList() },
            isLiked = isLiked,
            isFavorited = isFavorited
        )
    }

    /**
     * Both directions share one Json configuration, so what fromPost writes is exactly what toPost
     * expects to read.
     */
    companion object {
        /**
         * ignoreUnknownKeys lets decoding succeed when stored objects carry keys that the current
         * PostMedia, Tag or Topic classes do not declare. Without it, such keys would throw, and
         * toPost would turn the whole list into an empty one.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Flattens post.user into the user-prefixed columns and serialises the three lists with
         * encodeToString. allowDownload has no nullable column, so null is stored as false. Every
         * other nullable field is stored as null and comes back unchanged.
         */
        fun fromPost(post: Post): MyNoteEntity = MyNoteEntity(
            id = post.id,
            type = post.type,
            title = post.title,
            content = post.content,
            coverImage = post.coverImage,
            coverImageSigned = post.coverImageSigned,
            status = post.status,
            userStatus = post.userStatus,
            location = post.location,
            latitude = post.latitude,
            longitude = post.longitude,
            allowComment = post.allowComment,
            allowDownload = post.allowDownload ?: false,
            viewCount = post.viewCount,
            likeCount = post.likeCount,
            commentCount = post.commentCount,
            favoriteCount = post.favoriteCount,
            shareCount = post.shareCount,
            hotScore = post.hotScore,
            publishedAt = post.publishedAt,
            createdAt = post.createdAt,
            updatedAt = post.updatedAt,
            deletedAt = post.deletedAt,
            isLiked = post.isLiked,
            isFavorited = post.isFavorited,
            userId = post.user.id,
            userName = post.user.name,
            userNickname = post.user.nickname,
            userAvatar = post.user.avatar,
            userAvatarSigned = post.user.avatarSigned,
            userCover = post.user.cover,
            userCoverSigned = post.user.coverSigned,
            userCoverVideo = post.user.coverVideo,
            userCoverVideoSigned = post.user.coverVideoSigned,
            userBio = post.user.bio,
            userIsVerified = post.user.isVerified,
            userPostCount = post.user.postCount,
            userFollowerCount = post.user.followerCount,
            userFollowingCount = post.user.followingCount,
            userLikeCount = post.user.likeCount,
            userIsFollowing = post.user.isFollowing,
            mediaJson = json.encodeToString(post.media),
            tagsJson = json.encodeToString(post.tags),
            topicsJson = json.encodeToString(post.topics)
        )
    }
}

/*
 * Converts a post between its domain form, a Post holding a nested User and lists of media, tags
 * and topics, and a flat row. fromPost copies user fields into prefixed columns and serialises the
 * three lists to JSON text, and toPost reverses both steps. One Json instance in the companion
 * serves both directions, so encoding and decoding always use the same settings. A round trip
 * keeps every value except a null allowDownload, which comes back as false.
 */
package com.welbenex.vision.app.data.db.entity

import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.User
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Flattened database form of a post.
 * User fields are stored as columns; media, tags and topics are stored as JSON strings.
 */
data class PostEntity(
    val id: Int,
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
    // User fields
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
    // Nested objects stored as JSON
    val mediaJson: String,
    val tagsJson: String,
    val topicsJson: String
) {
    // JSON that cannot be decoded yields an empty list
    fun toPost(): Post {
        // The User is rebuilt from the prefixed columns only. Each decodeFromString takes its
        // element type from the matching Post constructor parameter. Each of the three lists is
        // decoded in its own try, so one bad column does not affect the others. For example, if
        // topicsJson holds a JSON object rather than an array, topics becomes empty while media
        // and tags still load. Any Exception is caught, so a decode failure never reaches the
        // caller and cannot be told apart from a stored empty list.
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
            user = User(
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
            ),
            media = try { json.decodeFromString(mediaJson) } catch (_: Exception) { emptyList() },
            tags = try { json.decodeFromString(tagsJson) } catch (_: Exception) { emptyList() },
            topics = try { json.decodeFromString(topicsJson) } catch (_: Exception) { emptyList() },
            isLiked = isLiked,
            isFavorited = isFavorited
        )
    }

    /**
     * Keeping the Json instance here lets toPost and fromPost share one configuration instead of
     * building a new one on every conversion.
     */
    companion object {
        /**
         * With ignoreUnknownKeys, stored media, tag or topic JSON that carries keys the current
         * model lacks still decodes instead of failing into an empty list. This flag only affects
         * decoding; encoding writes exactly the fields the model has.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * post.user is read without a null check, so every Post passed in must carry a user.
         * Unlike the decoding in toPost, the encodeToString calls here are not wrapped in try, so
         * any serialisation error propagates to the caller and no entity is returned.
         */
        fun fromPost(post: Post): PostEntity {
            // allowDownload is the only field given a default, because the entity column cannot
            // hold null. A post with allowDownload = null is stored as false, and toPost then
            // returns false, so null does not survive a round trip. The other nullable fields,
            // such as the counts and coordinates, pass through unchanged.
            return PostEntity(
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
}

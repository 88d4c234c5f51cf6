/*
 * Stores a Post from the Following feed as one flat row and rebuilds it. fromPost copies the
 * post's fields, spreads the author's fields into the userXxx columns and writes media, tags and
 * topics as JSON strings. toPost reverses this: it regroups the author columns into a User and
 * decodes the three JSON strings. Both directions use the same Json instance and the same list
 * serializers, so anything fromPost writes, toPost can read back. feedKey is set by fromPost but
 * is not carried into the rebuilt Post.
 */
package com.welbenex.vision.app.data.db.entity

import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostMedia
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.model.Topic
import com.welbenex.vision.app.data.model.User
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Following 关注 Feed 的 Post 本地缓存，作者信息扁平化存储，媒体/标签/话题以 JSON 保存。
 */
data class FollowingPostEntity(
    val id: Int,
    val feedKey: String,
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
    // 作者字段（扁平化）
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
    // 媒体/标签/话题，保留为 JSON
    val mediaJson: String,
    val tagsJson: String,
    val topicsJson: String,
) {
    /**
     * Rebuilds the domain Post from the stored columns. The round trip is not exact: a null
     * allowDownload on the original Post comes back as false, because fromPost stores null as
     * false.
     */
    fun toPost(): Post {
        // Regroups the flattened author columns into a User, one column per field. The nullable
        // columns, such as userNickname and userIsFollowing, keep their nulls.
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
            isFollowing = userIsFollowing,
        )
        // JSON 解析失败时回退为空列表
        val media = try {
            // Any exception drops the whole list, not just one bad element. For example, media
            // JSON with one malformed item yields zero media, so the post still shows but without
            // media.
            json.decodeFromString(ListSerializer(PostMedia.serializer()), mediaJson)
        } catch (_: Exception) { emptyList<PostMedia>() }
        // Tags follow the same rule as media: a decode failure gives an empty list, so a bad tags
        // column never blocks loading the post.
        val tags = try {
            json.decodeFromString(ListSerializer(Tag.serializer()), tagsJson)
        } catch (_: Exception) { emptyList<Tag>() }
        // Topics fall back the same way, so each of the three lists fails on its own without
        // affecting the others.
        val topics = try {
            json.decodeFromString(ListSerializer(Topic.serializer()), topicsJson)
        } catch (_: Exception) { emptyList<Topic>() }
        // Assembles the Post from the plain columns plus the rebuilt user and lists. feedKey is
        // left out because Post has no matching field here.
        return Post(
            id = id, title = title, content = content, type = type,
            coverImage = coverImage, coverImageSigned = coverImageSigned,
            status = status, userStatus = userStatus,
            location = location, latitude = latitude, longitude = longitude,
            allowComment = allowComment, allowDownload = allowDownload,
            viewCount = viewCount, likeCount = likeCount,
            commentCount = commentCount, favoriteCount = favoriteCount,
            shareCount = shareCount, hotScore = hotScore,
            publishedAt = publishedAt,
            createdAt = createdAt, updatedAt = updatedAt,
            deletedAt = deletedAt, user = user, media = media,
            tags = tags, topics = topics,
            isLiked = isLiked, isFavorited = isFavorited,
        )
    }

    companion object {
        /**
         * One Json shared by encode and decode. With ignoreUnknownKeys on, stored JSON that has
         * keys PostMedia, Tag or Topic no longer declare still decodes instead of throwing.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * The caller supplies feedKey, since nothing in Post provides it. Every other column is
         * taken from the Post or its user. A null allowDownload is stored as false because the
         * column is not nullable.
         */
        fun fromPost(post: Post, feedKey: String): FollowingPostEntity {
            // The three lists are encoded with the same serializers toPost decodes with. An empty
            // list is written as "[]", which decodes back to an empty list rather than reaching
            // the fallback.
            return FollowingPostEntity(
                feedKey = feedKey,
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
                // 作者字段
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
                // 媒体/标签/话题
                mediaJson = json.encodeToString(ListSerializer(PostMedia.serializer()), post.media),
                tagsJson = json.encodeToString(ListSerializer(Tag.serializer()), post.tags),
                topicsJson = json.encodeToString(ListSerializer(Topic.serializer()), post.topics),
            )
        }
    }
}

/*
 * FavoriteEntity stores a Post as one flat record so it can be cached locally as a favorite.
 * fromPost copies the post's own fields directly, spreads the nested User into user-prefixed
 * fields, and encodes the media, tags and topics lists as JSON strings. toPost reverses this: it
 * rebuilds the User from those fields and decodes the three strings. Both directions share the
 * companion's single Json instance, so a record written by fromPost reads back with the same
 * serializers. The round trip is not exact in two places: a null allowDownload comes back as
 * false, and a list string that cannot be decoded comes back as an empty list.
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
 * 收藏本地缓存实体：与 [Post] 字段对齐，使用时再组装回 [Post] 对象。
 */
data class FavoriteEntity(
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
    val mediaJson: String,
    val tagsJson: String,
    val topicsJson: String,
) {
    /**
     * Rebuilds a full Post with no lookups. The user comes only from the user-prefixed fields, and
     * each list string is decoded independently, so one bad string does not affect the other two
     * lists or the rest of the Post.
     */
    fun toPost(): Post {
        val user = User(
            id = userId, name = userName, nickname = userNickname, avatar = userAvatar,
            avatarSigned = userAvatarSigned, cover = userCover, coverSigned = userCoverSigned,
            coverVideo = userCoverVideo, coverVideoSigned = userCoverVideoSigned, bio = userBio,
            isVerified = userIsVerified, postCount = userPostCount,
            followerCount = userFollowerCount, followingCount = userFollowingCount,
            likeCount = userLikeCount, isFollowing = userIsFollowing,
        )
        val media = try {
            // Uses the same ListSerializer(PostMedia.serializer()) that fromPost encodes with, so
            // mediaJson written by fromPost decodes to the original list.
            json.decodeFromString(ListSerializer(PostMedia.serializer()), mediaJson)
        } catch (e: Exception) {
            // Any exception, such as text that is not a JSON array or an element missing a
            // required field, turns only the media list into an empty list; toPost itself does not
            // throw here.
            emptyList()
        }
        val tags = try {
            json.decodeFromString(ListSerializer(Tag.serializer()), tagsJson)
        } catch (e: Exception) {
            // Same fallback as media: a tagsJson that fails to decode gives a Post with no tags.
            emptyList()
        }
        val topics = try {
            json.decodeFromString(ListSerializer(Topic.serializer()), topicsJson)
        } catch (e: Exception) {
            // Same fallback again, applied to topicsJson.
            emptyList()
        }
        // isLiked and isFavorited come back exactly as they were stored; isFavorited is not forced
        // to true just because the record is a favorite.
        return Post(
            id = id, title = title, content = content, type = type,
            coverImage = coverImage, coverImageSigned = coverImageSigned,
            status = status, userStatus = userStatus, location = location,
            latitude = latitude, longitude = longitude,
            allowComment = allowComment, allowDownload = allowDownload,
            viewCount = viewCount, likeCount = likeCount, commentCount = commentCount,
            favoriteCount = favoriteCount, shareCount = shareCount, hotScore = hotScore,
            publishedAt = publishedAt, createdAt = createdAt, updatedAt = updatedAt,
            deletedAt = deletedAt, user = user, media = media, tags = tags, topics = topics,
            isLiked = isLiked, isFavorited = isFavorited,
        )
    }

    companion object {
        /**
         * ignoreUnknownKeys lets stored JSON whose objects carry keys the PostMedia, Tag or Topic
         * classes do not declare still decode, instead of failing and falling back to an empty
         * list.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Flattens post.user into the user-prefixed fields, which toPost reads back one to one.
         * allowDownload is the only field given a default: null is stored as false, so after a
         * round trip it reads as false rather than null.
         */
        fun fromPost(post: Post): FavoriteEntity {
            // An empty media, tags or topics list encodes as "[]", which toPost decodes back to an
            // empty list without using the exception fallback.
            return FavoriteEntity(
                id = post.id, type = post.type, title = post.title, content = post.content,
                coverImage = post.coverImage, coverImageSigned = post.coverImageSigned,
                status = post.status, userStatus = post.userStatus, location = post.location,
                latitude = post.latitude, longitude = post.longitude,
                allowComment = post.allowComment, allowDownload = post.allowDownload ?: false,
                viewCount = post.viewCount, likeCount = post.likeCount,
                commentCount = post.commentCount, favoriteCount = post.favoriteCount,
                shareCount = post.shareCount, hotScore = post.hotScore,
                publishedAt = post.publishedAt, createdAt = post.createdAt,
                updatedAt = post.updatedAt, deletedAt = post.deletedAt,
                isLiked = post.isLiked, isFavorited = post.isFavorited,
                userId = post.user.id, userName = post.user.name,
                userNickname = post.user.nickname, userAvatar = post.user.avatar,
                userAvatarSigned = post.user.avatarSigned, userCover = post.user.cover,
                userCoverSigned = post.user.coverSigned, userCoverVideo = post.user.coverVideo,
                userCoverVideoSigned = post.user.coverVideoSigned, userBio = post.user.bio,
                userIsVerified = post.user.isVerified, userPostCount = post.user.postCount,
                userFollowerCount = post.user.followerCount, userFollowingCount = post.user.followingCount,
                userLikeCount = post.user.likeCount, userIsFollowing = post.user.isFollowing,
                mediaJson = json.encodeToString(ListSerializer(PostMedia.serializer()), post.media),
                tagsJson = json.encodeToString(ListSerializer(Tag.serializer()), post.tags),
                topicsJson = json.encodeToString(ListSerializer(Topic.serializer()), post.topics),
            )
        }
    }
}

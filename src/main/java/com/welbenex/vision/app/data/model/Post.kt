/*
 * Decodes a post from snake_case JSON keys through kotlinx.serialization and exposes getters that
 * turn its nullable server fields into display-ready values. Each getter recomputes from the
 * constructor fields on every access, so no derived value is cached and each always matches the
 * instance it is read from.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 帖子/作品模型
 */
@Serializable
data class Post(
    val id: Int,
    val title: String? = null,
    val content: String? = null,
    val type: String,
    @SerialName("cover_image")
    val coverImage: String? = null,
    @SerialName("cover_image_signed")
    val coverImageSigned: String? = null,
    val status: String,
    @SerialName("user_status")
    val userStatus: String,
    val location: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("allow_comment")
    val allowComment: Boolean = true,
    @SerialName("allow_download")
    val allowDownload: Boolean? = null,
    @SerialName("view_count")
    val viewCount: Int? = null,
    @SerialName("like_count")
    val likeCount: Int? = null,
    @SerialName("comment_count")
    val commentCount: Int? = null,
    @SerialName("favorite_count")
    val favoriteCount: Int? = null,
    @SerialName("share_count")
    val shareCount: Int? = null,
    @SerialName("hot_score")
    val hotScore: Double = 0.0,
    @SerialName("published_at")
    val publishedAt: String? = null,
    @SerialName("created_at")
    val createdAt: String,
    @SerialName("updated_at")
    val updatedAt: String,
    @SerialName("deleted_at")
    val deletedAt: String? = null,
    val user: User,
    val media: List<PostMedia> = emptyList(),
    val tags: List<Tag> = emptyList(),
    val topics: List<Topic> = emptyList(),
    val collections: List<Collection> = emptyList(),
    @SerialName("is_liked")
    val isLiked: Boolean = false,
    @SerialName("is_favorited")
    val isFavorited: Boolean = false,
    @SerialName("visibility_levels")
    val visibilityLevels: List<Int>? = null,
    @SerialName("visibility_user_ids")
    val visibilityUserIds: List<Long>? = null
) {
    // Derived helper properties
    val imageUrl: String get() = coverImageSigned ?: coverImage ?: ""
    // Builds a new Blogger on each read: the numeric user id becomes a string, nickname falls back
    // to name, and avatarKey keeps the raw avatar value even when it is null.
    val author: Blogger get() {
        // 从 user 字段构建 Blogger
        val authorId: String = this.user.id.toString()
        // 优先使用签名 URL，如果没有则使用原始 URL
        val authorAvatar: String = this.user.avatarSigned ?: this.user.avatar ?: ""
        return Blogger(
            id = authorId,
            nickname = this.user.nickname ?: this.user.name,
            avatarUrl = authorAvatar,
            avatarKey = this.user.avatar
        )
    }
    // Gives one entry per media item in list order, videos included, with each item's signed URL
    // preferred over its plain url.
    val images: List<String> get() = media.map { it.urlSigned ?: it.url }
    val description: String get() = content ?: ""
    // Uses createdAt when publishedAt is null, so the result is never null.
    val publishTime: String get() = publishedAt ?: createdAt
    // A missing favorite count reads as 0, for example null gives 0 and 5 gives 5.
    val collectCount: Int get() = favoriteCount ?: 0
    val isCollected: Boolean get() = isFavorited
    // Always false, since no field of this class feeds it.
    val isPinned: Boolean get() = false
    // The first video item's URL, signed preferred; null for a post without video.
    fun videoUrl(): String? = media.firstOrNull { it.type == "video" }?.let { it.urlSigned ?: it.url }
}

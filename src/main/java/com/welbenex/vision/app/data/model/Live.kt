/*
 * Holds one record decoded by kotlinx.serialization, with @SerialName mapping snake_case keys such
 * as cover_signed or play_urls onto camelCase properties. Beyond the data-class members and the
 * generated serializer, it has no behaviour of its own.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so a payload without it fails to decode. Any other absent key falls back
 * to null, to zero for the three counts or to 0.0 for hotScore; isFollowing stays null, so a
 * missing key differs from false.
 */
@Serializable
data class Live(
    val id: Int,
    val title: String? = null,
    val description: String? = null,
    val cover: String? = null,
    @SerialName("cover_signed")
    val coverSigned: String? = null,
    val logo: String? = null,
    @SerialName("logo_signed")
    val logoSigned: String? = null,
    @SerialName("user_id")
    val userId: Int? = null,
    val user: User? = null,
    @SerialName("scheduled_start_at")
    val scheduledStartAt: String? = null,
    @SerialName("live_domain_id")
    val liveDomainId: Int? = null,
    @SerialName("app_name")
    val appName: String? = null,
    @SerialName("stream_name")
    val streamName: String? = null,
    @SerialName("play_url")
    val playUrl: String? = null,
    @SerialName("play_urls")
    val playUrls: Map<String, String>? = null,
    @SerialName("like_count")
    val likeCount: Int = 0,
    @SerialName("comment_count")
    val commentCount: Int = 0,
    @SerialName("view_count")
    val viewCount: Int = 0,
    val status: String? = null,
    @SerialName("sort_order")
    val sortOrder: Int? = null,
    @SerialName("hot_score")
    val hotScore: Double = 0.0,
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("updated_at")
    val updatedAt: String? = null,
    @SerialName("is_following")
    val isFollowing: Boolean? = null,
)

/*
 * Holds a user profile decoded with kotlinx.serialization, where SerialName maps snake_case keys
 * to camelCase properties and every field except id and name has a default.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id or name is missing. Other absent keys take their defaults, so counts read 0
 * and isVerified reads false. isFollowing and isFollowedBy stay null, which keeps an unknown
 * follow relation apart from an explicit false.
 */
@Serializable
data class User(
    val id: Int,
    val name: String,
    val nickname: String? = null,
    val avatar: String? = null,
    @SerialName("avatar_signed") val avatarSigned: String? = null,
    val cover: String? = null,
    @SerialName("cover_signed") val coverSigned: String? = null,
    @SerialName("space_cover") val spaceCover: String? = null,
    @SerialName("cover_video") val coverVideo: String? = null,
    @SerialName("cover_video_signed") val coverVideoSigned: String? = null,
    val bio: String? = null,
    val gender: String? = null,
    val birthday: String? = null,
    val age: Int? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
    @SerialName("post_count") val postCount: Int = 0,
    @SerialName("follower_count") val followerCount: Int = 0,
    @SerialName("following_count") val followingCount: Int = 0,
    @SerialName("mutual_follow_count") val mutualFollowCount: Int = 0,
    @SerialName("like_count") val likeCount: Int = 0,
    @SerialName("levelid") val levelId: Int = 0,
    @SerialName("is_following") val isFollowing: Boolean? = null,
    @SerialName("is_followed_by") val isFollowedBy: Boolean? = null,
)

/*
 * Holds one daily greeting record decoded with kotlinx.serialization, where @SerialName maps
 * snake_case JSON keys onto the camelCase properties.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and type have no default and must be present; every other property falls back to null or
 * an empty list, so JSON that omits those keys still decodes.
 */
@Serializable
data class DailyGreetingPayload(
    val id: Int,
    val type: String,
    @SerialName("checkin_date")
    val checkinDate: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val cover: String? = null,
    @SerialName("cover_signed")
    val coverSigned: String? = null,
    @SerialName("pre_bgm")
    val preBgm: String? = null,
    @SerialName("pre_bgm_signed")
    val preBgmSigned: String? = null,
    @SerialName("post_bgm")
    val postBgm: String? = null,
    @SerialName("post_bgm_signed")
    val postBgmSigned: String? = null,
    @SerialName("video_post")
    val videoPost: Post? = null,
    @SerialName("featured_comments")
    val featuredComments: List<Comment> = emptyList(),
    @SerialName("patch_daily_greeting_ad")
    val patchAd: DailyGreetingAdPayload? = null,
    @SerialName("end_daily_greeting_ad")
    val endAd: DailyGreetingAdPayload? = null,
)

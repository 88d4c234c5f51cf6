/*
 * Holds one lottery activity decoded with kotlinx.serialization from snake_case JSON keys. Two
 * computed getters pick which background media URL to use.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so JSON without it fails to decode. costPoints stays a string
 * defaulting to "0", and absent lists stay null rather than empty. The getters have no backing
 * fields, so serialization skips them.
 */
@Serializable
data class LotteryActivity(
    val id: Int,
    val name: String = "",
    val cover: String? = null,
    @SerialName("cover_signed") val coverSigned: String? = null,
    @SerialName("background_image") val backgroundImage: String? = null,
    @SerialName("background_image_signed") val backgroundImageSigned: String? = null,
    @SerialName("background_video") val backgroundVideo: String? = null,
    @SerialName("background_video_signed") val backgroundVideoSigned: String? = null,
    val type: Int = 1,
    val status: Int = 1,
    @SerialName("cost_points") val costPoints: String = "0",
    @SerialName("points_pool") val pointsPool: String? = null,
    val rules: String? = null,
    val prizes: List<LotteryPrize>? = null,
    @SerialName("recent_wins") val recentWins: List<LotteryRecentWin>? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
) {
    // Prefers the signed URL, falling back to the plain one; blank values count as missing.
    val resolvedBackgroundVideo: String?
        get() = backgroundVideoSigned?.takeIf { it.isNotBlank() }
            ?: backgroundVideo?.takeIf { it.isNotBlank() }

    /**
     * Same rule as the video getter: a signed value of "" with a plain value of "a.jpg" yields
     * "a.jpg", and two blank values yield null.
     */
    val resolvedBackgroundImage: String?
        get() = backgroundImageSigned?.takeIf { it.isNotBlank() }
            ?: backgroundImage?.takeIf { it.isNotBlank() }
}

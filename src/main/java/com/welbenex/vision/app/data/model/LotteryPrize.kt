package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 奖品
 */
@Serializable
data class LotteryPrize(
    val id: Int,
    @SerialName("lottery_activity_id") val lotteryActivityId: Int? = null,
    val type: Int = 1,
    val name: String = "",
    val image: String? = null,
    @SerialName("image_signed") val imageSigned: String? = null,
    @SerialName("points_value") val pointsValue: String? = null,
    val quantity: Int? = null,
    @SerialName("won_quantity") val wonQuantity: Int? = null,
    val probability: String? = null,
    @SerialName("defer_count") val deferCount: Int? = null,
    val status: Int? = null
) {
    /** 获取可用的图片 URL（优先 signed，其次原始 URL） */
    fun getResolvedImage(): String? = imageSigned?.takeIf { it.isNotBlank() } ?: image?.takeIf { it.isNotBlank() }
}

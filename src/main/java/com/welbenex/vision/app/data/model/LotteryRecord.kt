/*
 * Holds one lottery record decoded with kotlinx.serialization, mapping snake_case JSON keys to
 * properties.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so JSON without an id fails to decode. A missing prize_id becomes 0, a
 * missing can_edit_address becomes false, and other absent keys stay null.
 */
@Serializable
data class LotteryRecord(
    val id: Int,
    @SerialName("lottery_activity_id") val lotteryActivityId: Int? = null,
    @SerialName("user_id") val userId: Int? = null,
    @SerialName("prize_id") val prizeId: Int = 0,
    @SerialName("contribution_points") val contributionPoints: String? = null,
    val status: Int? = null,
    @SerialName("shipping_address") val shippingAddress: String? = null,
    @SerialName("express_company") val expressCompany: String? = null,
    @SerialName("tracking_no") val trackingNo: String? = null,
    @SerialName("can_edit_address") val canEditAddress: Boolean = false,
    val prize: LotteryPrize? = null,
    val activity: LotteryActivity? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)

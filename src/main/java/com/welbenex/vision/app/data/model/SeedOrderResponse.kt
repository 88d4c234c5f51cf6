/*
 * Holds one seed order decoded from JSON by kotlinx.serialization, where every field except id and
 * outTradeNo may be missing from the payload and then defaults to null.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SeedOrderResponse(
    val id: Int,
    @SerialName("out_trade_no") val outTradeNo: String,
    @SerialName("platform_source") val platformSource: Int? = null,
    val points: String? = null,
    @SerialName("display_points") val displayPoints: String? = null,
    // 积分状态: 1=pending, 2=settled, 3=distributed, 4=voided
    @SerialName("points_status") val pointsStatus: Int? = null,
    @SerialName("void_reason") val voidReason: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
) {
    companion object {
        /**
         * Meant for comparison with pointsStatus; a null status matches none of these codes.
         */
        const val POINTS_PENDING = 1
        const val POINTS_SETTLED = 2
        const val POINTS_DISTRIBUTED = 3
        const val POINTS_VOIDED = 4

        /**
         * Unlike the status codes, these role strings correspond to no field of this class.
         */
        const val ROLE_BUYER = "buyer"
        const val ROLE_SEED = "seed"
    }
}

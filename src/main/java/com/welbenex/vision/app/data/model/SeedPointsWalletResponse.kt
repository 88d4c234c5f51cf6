/*
 * Carries a decoded wallet summary; absent keys default to a zero balance string and a zero fee.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SeedPointsWalletResponse(
    val id: Int? = null,
    val balance: String = "0.00000000",
    @SerialName("points_transfer_fee") val pointsTransferFee: Double = 0.0
)

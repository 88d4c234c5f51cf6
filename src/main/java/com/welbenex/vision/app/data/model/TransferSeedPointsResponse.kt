package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 种子积分转账的返回结果
 * points/fee/credit 为字符串；fee_rate 缺省时为 0.0
 */
@Serializable
data class TransferSeedPointsResponse(
    val points: String,
    val fee: String,
    val credit: String,
    @SerialName("fee_rate") val feeRate: Double = 0.0
)

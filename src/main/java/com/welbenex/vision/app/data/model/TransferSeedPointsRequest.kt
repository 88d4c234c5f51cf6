package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 草点划转请求：划转的积分数量
 */
@Serializable
data class TransferSeedPointsRequest(
    @SerialName("points") val pointsAmount: Double
)

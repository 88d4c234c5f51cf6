package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 最近中獎記錄（含使用者昵稱與獎品名） */
@Serializable
data class LotteryRecentWin(
    val id: Int,
    @SerialName("user_name") val userName: String? = null,
    @SerialName("prize_name") val prizeName: String? = null,
    @SerialName("prize_type") val prizeType: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
)

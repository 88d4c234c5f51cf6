/*
 * Turns a lottery record's prize type and status codes into short display labels, with generic
 * labels for unknown or missing codes.
 */
@file:JvmName("MyLotteryPrizesViewModelKt")

package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.LotteryRecord

fun LotteryRecord.prizeTypeLabel(): String =
    when (prize?.type) {
        1 -> "积分"
        2 -> "实物"
        else -> "奖品"
    }

fun LotteryRecord.awardStatusLabel(): String =
    when {
        // Prizes of type 1 always show as issued, whatever their status.
        prize?.type == 1 -> "已发放"
        status == 3 -> "已发放"
        status == 2 -> "未发放"
        else -> "处理中"
    }

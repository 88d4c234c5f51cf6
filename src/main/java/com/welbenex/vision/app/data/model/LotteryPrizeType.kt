package com.welbenex.vision.app.data.model

/** 奖品类型常量 */
object LotteryPrizeType {
    /**
     * Matches LotteryPrize.type, whose default of 1 makes prizes points unless set.
     */
    const val POINTS = 1   // 积分
    const val PHYSICAL = 2 // 实物
}

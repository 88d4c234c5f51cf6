package com.welbenex.vision.app.data.model

/** 抽獎記錄狀態常數 */
object LotteryRecordStatus {
    /**
     * Status codes start at 1, so 0 never names a status.
     */
    const val MISSED = 1   // 未中獎
    const val WON = 2      // 已中獎
    const val AWARDED = 3  // 已發放獎勵
}

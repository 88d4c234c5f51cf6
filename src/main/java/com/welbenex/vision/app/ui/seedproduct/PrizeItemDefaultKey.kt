/*
 * Supplies a key function that returns null for every record.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.LotteryRecord

class PrizeItemDefaultKey : (LotteryRecord) -> Any? {
    override fun invoke(item: LotteryRecord): Any? {
        return null
    }
}

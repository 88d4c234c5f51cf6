/*
 * Adapts a key function that takes a record into a lookup by index; the index must lie within
 * items.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.LotteryRecord

class PrizeItemKeyLookup(
    private val key: (LotteryRecord) -> Any,
    private val items: List<LotteryRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

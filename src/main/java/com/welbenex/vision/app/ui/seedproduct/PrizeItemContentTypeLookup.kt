/*
 * Adapts a content-type function that takes a record into a lookup by index, reading the record at
 * that index from items.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.LotteryRecord

class PrizeItemContentTypeLookup(
    private val contentType: (LotteryRecord) -> Any?,
    private val items: List<LotteryRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

/*
 * Turns a key function that takes an index and an order into a function that takes only the index,
 * by looking up the order at that index.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedOrderResponse

internal class SeedOrdersIndexedKey(
    private val key: (Int, SeedOrderResponse) -> Any,
    private val items: List<SeedOrderResponse>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

/*
 * Turns an (index, item) key function into a per-index key by looking up each index's item.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.ShoppingApplicationResponse

private class MyShoppingApplicationsItemKey(
    private val key: (Int, ShoppingApplicationResponse) -> Any?,
    private val items: List<ShoppingApplicationResponse>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}

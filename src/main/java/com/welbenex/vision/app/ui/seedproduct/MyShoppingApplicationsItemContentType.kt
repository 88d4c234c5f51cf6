/*
 * Gives each lazy-list index a content type by reading its item, and always returns null.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.ShoppingApplicationResponse

private class MyShoppingApplicationsItemContentType(
    private val items: List<ShoppingApplicationResponse>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

/*
 * Gives each index of a seed order list a content type, which is always null.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedOrderResponse

internal class SeedOrdersIndexedContentType(
    private val items: List<SeedOrderResponse>
) : (Int) -> Any? {
    // All rows share the default (null) content type.
    override fun invoke(index: Int): Any? {
        // An index outside the list still throws here.
        items[index]
        return null
    }
}

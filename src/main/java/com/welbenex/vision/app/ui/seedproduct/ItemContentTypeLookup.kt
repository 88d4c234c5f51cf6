/*
 * Adapts a per-product content-type function to the grid's index-based form by reading the product
 * at that index.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedProduct

private class ItemContentTypeLookup(
    private val contentType: Function1<SeedProduct, Any?>,
    private val items: List<SeedProduct>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}

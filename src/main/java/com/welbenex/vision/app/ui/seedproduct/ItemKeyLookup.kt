/*
 * Maps a grid index to the key that the given function derives from the product at that position.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedProduct

private class ItemKeyLookup(
    private val key: Function1<SeedProduct, Any>,
    private val items: List<SeedProduct>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}

/*
 * Turns a row-position key function over the list into a one-argument lambda taking only the
 * index.
 */
package com.welbenex.vision.app.ui.collection

import com.welbenex.vision.app.data.model.Collection

internal class IndexedItemKey(
    private val key: (Int, Collection) -> Any,
    private val items: List<Collection>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

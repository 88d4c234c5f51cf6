/*
 * Maps an index to a value that is always null, though an out-of-range index still throws.
 */
package com.welbenex.vision.app.ui.collection

import com.welbenex.vision.app.data.model.Collection

internal class IndexedItemAccess(private val items: List<Collection>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

/*
 * Gives every list index a null content type, so all rows share one type.
 */
package com.welbenex.vision.app.ui.live

import com.welbenex.vision.app.data.model.Live

class ItemContentTypeLambda(private val items: List<Live>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index.
        items[index]
        return null
    }
}

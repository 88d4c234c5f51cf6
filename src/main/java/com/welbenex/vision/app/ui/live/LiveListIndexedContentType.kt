package com.welbenex.vision.app.ui.live

import com.welbenex.vision.app.data.model.Live

// Default contentType for itemsIndexed(): reads the item and yields no content type.
private class LiveListIndexedContentType(
    private val items: List<Live>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index before null is returned.
        items[index]
        return null
    }
}

package com.welbenex.vision.app.ui.collection

import com.welbenex.vision.app.data.model.Collection

/**
 * An index outside items throws, even though the result is always null.
 */
private class IndexedItemContentType(private val items: List<Collection>) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? {
    // The item is only looked up; every item has the default (null) content type
    items[index]
    return null
  }
}

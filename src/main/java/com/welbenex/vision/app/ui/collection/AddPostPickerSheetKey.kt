/*
 * Builds a row's key by passing the index and its post to the given key function.
 */
package com.welbenex.vision.app.ui.collection

import com.welbenex.vision.app.data.model.Post

class AddPostPickerSheetKey(
    private val key: (Int, Post) -> Any,
    private val items: List<Post>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(p1, items[p1])
}

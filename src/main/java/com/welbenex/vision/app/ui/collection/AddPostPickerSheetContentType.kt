/*
 * Reports a null content type for every picker row, after indexing items so an out-of-range index
 * throws.
 */
package com.welbenex.vision.app.ui.collection

import com.welbenex.vision.app.data.model.Post

class AddPostPickerSheetContentType(
    private val items: List<Post>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        items[p1]
        return null
    }
}

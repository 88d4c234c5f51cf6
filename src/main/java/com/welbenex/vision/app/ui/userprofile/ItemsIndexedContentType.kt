/*
 * Gives every index a null content type, though reading items[index] still throws for indexes
 * outside the list.
 */
package com.welbenex.vision.app.ui.userprofile

import com.welbenex.vision.app.data.model.Post

internal class ItemsIndexedContentType(
        private val items: List<Post>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

/*
 * Turns a per-user content type function into an index lookup over items.
 */
package com.welbenex.vision.app.ui.following

import com.welbenex.vision.app.data.model.User

internal class ItemContentTypeAt(
    private val contentType: (User) -> Any?,
    private val items: List<User>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

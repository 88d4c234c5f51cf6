/*
 * Turns a per-user key function into an index lookup over items.
 */
package com.welbenex.vision.app.ui.following

import com.welbenex.vision.app.data.model.User

internal class ItemKeyAt(
    private val key: (User) -> Any,
    private val items: List<User>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}

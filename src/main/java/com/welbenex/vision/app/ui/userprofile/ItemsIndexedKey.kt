/*
 * Adapts a key function of index and post into one taking only the index, looking the post up in
 * items.
 */
package com.welbenex.vision.app.ui.userprofile

import com.welbenex.vision.app.data.model.Post

internal class ItemsIndexedKey(
        private val key: (Int, Post) -> Any,
        private val items: List<Post>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

/*
 * Turns a key function of index and post into a key function of index alone.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post

internal class FavoritesGridItemKey(
    private val key: (Int, Post) -> Any,
    private val items: List<Post>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

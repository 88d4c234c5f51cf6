/*
 * Computes a row's key from its index and post through the supplied key function.
 */
package com.welbenex.vision.app.ui.collection

import com.welbenex.vision.app.data.model.Post

class CollectionPostsKey(
    private val key: (Int, Post) -> Any,
    private val items: List<Post>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(p1, items[p1])
}

/*
 * Turns a key function taking index and post into an index-only key lookup for lazy grids.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post

internal class NotesGridKey(
    private val key: (Int, Post) -> Any,
    private val items: List<Post>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}

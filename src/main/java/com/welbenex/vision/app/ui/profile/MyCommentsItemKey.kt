/*
 * Turns a key function of index and comment into one of index alone, reading from items.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Comment

internal class MyCommentsItemKey(
    private val key: (Int, Comment) -> Any,
    private val items: List<Comment>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

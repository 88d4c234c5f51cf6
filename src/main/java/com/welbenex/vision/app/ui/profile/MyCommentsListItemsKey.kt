/*
 * Builds the list's key for an index from key(index, items[index]).
 */
package com.welbenex.vision.app.ui.profile

internal class MyCommentsListItemsKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

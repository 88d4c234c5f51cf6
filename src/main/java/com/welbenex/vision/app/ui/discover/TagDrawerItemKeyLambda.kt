/*
 * Adapts an index-and-item key function into an index-only one by fetching the item from the list
 * at that index.
 */
package com.welbenex.vision.app.ui.discover

private class TagDrawerItemKeyLambda(key: (Int, Any?) -> Any, items: List<Any?>
): Function1<Int, Any> {
    private val key: (Int, Any?) -> Any = key
    private val items: List<Any?> = items

    override fun invoke(index: Int): Any = key.invoke(index, items.get(index))
}

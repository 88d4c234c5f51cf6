/*
 * Maps an index to a key by passing the index and its item to key.
 */
package com.welbenex.vision.app.ui.publish

class ItemKeyLambda(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

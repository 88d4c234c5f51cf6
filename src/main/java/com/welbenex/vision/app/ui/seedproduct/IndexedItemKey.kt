/*
 * Maps a list index to the key function's result for items[index]. An out-of-range index throws.
 */
package com.welbenex.vision.app.ui.seedproduct

private class IndexedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

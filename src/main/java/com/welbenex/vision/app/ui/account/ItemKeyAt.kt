package com.welbenex.vision.app.ui.account

/**
 * Provides item keys for [LazyListScope.items] by index.
 *
 * @property keys Maps each item to its key.
 */
private class ItemKeyAt(
    private val keys: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /** Returns the key for the item at [index]. */
    override fun invoke(index: Int): Any? = keys(items[index])
}

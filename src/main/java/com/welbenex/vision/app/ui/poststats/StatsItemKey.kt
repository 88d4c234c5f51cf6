/*
 * Derives a row key by passing the index and its item to the supplied key function.
 */
package com.welbenex.vision.app.ui.poststats

class StatsItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

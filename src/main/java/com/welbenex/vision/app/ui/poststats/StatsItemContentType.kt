/*
 * Gives every row the same null content type after reading items at the index.
 */
package com.welbenex.vision.app.ui.poststats

class StatsItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

/*
 * Turns a key function that takes index and item into a lookup by index alone.
 */
package com.welbenex.vision.app.ui.live

import com.welbenex.vision.app.data.model.Live

class ItemKeyLambda(private val key: (Int, Live) -> Any, private val items: List<Live>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

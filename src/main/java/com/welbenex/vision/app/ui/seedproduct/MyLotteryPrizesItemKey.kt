/*
 * Maps a list index to a key by passing the item at that index to the key function.
 */
package com.welbenex.vision.app.ui.seedproduct

import kotlin.jvm.internal.Lambda

class MyLotteryPrizesItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

/*
 * Turns a list index into a key by applying key to the comment at that index.
 */
package com.welbenex.vision.app.ui.live

import com.welbenex.vision.app.data.model.LiveComment

private class LiveBottomAreaKeyFunction(
    private val key: (LiveComment) -> Any,
    private val items: List<LiveComment>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Builds an item key from both the index and the Live at that index.
 */
package com.welbenex.vision.app.ui.live

import com.welbenex.vision.app.data.model.Live

private class LiveListIndexedKey(
    private val key: (Int, Live) -> Any,
    private val items: List<Live>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}

/*
 * Maps a list index to the content type computed for items[index]. An out-of-range index throws.
 */
package com.welbenex.vision.app.ui.seedproduct

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}

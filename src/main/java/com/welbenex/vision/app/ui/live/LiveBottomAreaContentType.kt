/*
 * Maps a list position to its item's content type through the given function.
 */
package com.welbenex.vision.app.ui.live

class LiveBottomAreaContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

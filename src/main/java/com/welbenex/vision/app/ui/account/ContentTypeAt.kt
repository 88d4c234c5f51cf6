package com.welbenex.vision.app.ui.account

/**
 * Provides content types for [LazyListScope.items].
 *
 * @property contentType Maps each item to a content-type identifier.
 */
internal class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /** Returns the content type for the item at [index]. */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

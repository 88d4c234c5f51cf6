/*
 * Applies the content-type function to the item at the given list index.
 */
package com.welbenex.vision.app.ui.publish

internal class VisibilityPickerSheetContentTypeProvider(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

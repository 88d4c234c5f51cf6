/*
 * Applies the key function to the item at the given index to get its key.
 */
package com.welbenex.vision.app.ui.publish

internal class VisibilityPickerSheetKeyProvider(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

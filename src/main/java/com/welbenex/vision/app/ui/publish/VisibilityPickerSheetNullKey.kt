/*
 * Key or content-type function that returns null for every item.
 */
package com.welbenex.vision.app.ui.publish

internal object VisibilityPickerSheetNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}

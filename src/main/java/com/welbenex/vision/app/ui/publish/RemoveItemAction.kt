/*
 * Binds one image item to the remove callback, so invoking this passes that item along.
 */
package com.welbenex.vision.app.ui.publish

import com.welbenex.vision.app.data.model.EditableImageItem

internal class RemoveItemAction(
    private val onRemoveClick: (EditableImageItem) -> Unit,
    private val item: EditableImageItem
) : () -> Unit {
    override fun invoke() {
        onRemoveClick(item)
    }
}

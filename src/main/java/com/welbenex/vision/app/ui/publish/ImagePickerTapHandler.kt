/*
 * Splits one touch area into two actions: a tap calls the add callback and a long press calls the
 * take-photo callback, for as long as the pointer scope runs.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ImagePickerTapHandler(
    private val onTakePhotoClick: () -> Unit,
    private val onAddClick: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { onTakePhotoClick() },
            onTap = { onAddClick() }
        )
    }
}

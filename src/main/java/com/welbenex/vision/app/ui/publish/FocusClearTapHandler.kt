/*
 * On each tap in the area this pointer handler is attached to, clears focus from any focused
 * element, such as a text field.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class FocusClearTapHandler(
    private val focusManager: FocusManager
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { focusManager.clearFocus() })
    }
}

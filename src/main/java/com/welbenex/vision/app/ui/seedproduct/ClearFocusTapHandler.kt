/*
 * Clears all focus whenever the element it is attached to is tapped, then hides the soft keyboard
 * if a keyboard controller is available.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController

private class ClearFocusTapHandler(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
) : PointerInputEventHandler {
    override suspend operator fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                focusManager.clearFocus(force = true)
                keyboardController?.hide()
            }
        )
    }
}

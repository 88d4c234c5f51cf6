/*
 * Pointer input handler that clears the current focus on every detected tap.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class FocusClearTapHandler(
    private val focusManager: FocusManager
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With force = false, a focused element that is capturing focus keeps it instead of being
        // cleared.
        detectTapGestures(onTap = { focusManager.clearFocus(force = false) })
    }
}

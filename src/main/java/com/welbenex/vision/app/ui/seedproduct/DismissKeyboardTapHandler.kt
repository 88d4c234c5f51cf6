/*
 * Calls the supplied dismissKeyboard callback on each tap over the element it is attached to. How
 * the keyboard is dismissed is left to the caller.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class DismissKeyboardTapHandler(
    private val dismissKeyboard: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { dismissKeyboard() })
    }
}

/*
 * Runs the supplied keyboard-dismiss callback on each tap; detectTapGestures keeps listening until
 * the pointer-input scope is cancelled.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class DismissKeyboardOnTap(
    private val dismissKeyboard: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { dismissKeyboard() })
    }
}

/*
 * Pointer input handler that calls the supplied login navigation callback on every detected tap,
 * so any element given this handler acts as a link.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class NavigateToLoginTapHandler(
    private val onNavigateToLogin: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { onNavigateToLogin() })
    }
}

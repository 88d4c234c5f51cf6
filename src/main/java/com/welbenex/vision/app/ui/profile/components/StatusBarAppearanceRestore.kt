/*
 * Holds a status bar controller and an earlier light-appearance flag, and on dispose writes that
 * flag back; a null controller or flag makes dispose do nothing.
 */
package com.welbenex.vision.app.ui.profile.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

private class StatusBarAppearanceRestore(
    private val controller: WindowInsetsControllerCompat?,
    private val previous: Boolean?
) : DisposableEffectResult {
    override fun dispose() {
        val compat = controller ?: return
        val oldValue = previous ?: return
        compat.isAppearanceLightStatusBars = oldValue
    }
}

/*
 * Effect result whose dispose does nothing, for effects with nothing to clean up.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}

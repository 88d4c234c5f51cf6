/*
 * Releases the shared live player when its Compose effect leaves composition.
 */
package com.welbenex.vision.app.ui.live

import androidx.compose.runtime.DisposableEffectResult

class LivePlayerDisposeEffect : DisposableEffectResult {
    override fun dispose() {
        LivePlayerManager.release()
    }
}

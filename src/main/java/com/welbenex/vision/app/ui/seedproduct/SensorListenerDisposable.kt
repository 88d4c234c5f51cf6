/*
 * Unregisters the shake listener from the sensor manager when the owning Compose effect is
 * disposed, stopping further sensor callbacks.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.hardware.SensorManager
import androidx.compose.runtime.DisposableEffectResult

class SensorListenerDisposable(
    private val sensorManager: SensorManager,
    private val listener: ShakeSensorListener
) : DisposableEffectResult {
    override fun dispose() {
        sensorManager.unregisterListener(listener)
    }
}

/*
 * Detects shakes from three-axis sensor readings and notifies the view model. The caller owns all
 * state in Ref holders, and the first event only seeds the last x, y and z values. Later events
 * sum per-axis changes and fire feedback plus onShakeDetected past the thresholds.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class ShakeListener internal constructor(
    private val initialized: Ref.BooleanRef,
    private val lastX: Ref.FloatRef,
    private val lastY: Ref.FloatRef,
    private val lastZ: Ref.FloatRef,
    private val lastShakeAt: Ref.LongRef,
    private val context: Context,
    private val viewModel: ShakeLottoViewModel
) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        if (!initialized.element) {
            lastX.element = x
            lastY.element = y
            lastZ.element = z
            initialized.element = true
            return
        }
        // Moving from (0, 0, 9.8) to (15, 10, 9.8) gives 25, which is not a shake.
        val delta = abs(x - lastX.element) + abs(y - lastY.element) + abs(z - lastZ.element)
        lastX.element = x
        lastY.element = y
        lastZ.element = z
        val now = System.currentTimeMillis()
        // A shake is a large enough change in acceleration, at most once per 1.2 s.
        if (delta > 28f && now - lastShakeAt.element > 1_200L) {
            // The timestamp is stored before the callbacks, so events within the next 1.2 s are
            // ignored.
            lastShakeAt.element = now
            playShakeFeedback(context)
            viewModel.onShakeDetected()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}

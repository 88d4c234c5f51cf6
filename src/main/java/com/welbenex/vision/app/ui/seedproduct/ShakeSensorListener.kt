/*
 * Turns three-axis sensor readings into shake events by comparing each reading with the previous
 * one. A large enough summed change, spaced from the last shake, plays feedback and notifies the
 * view model.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * The previous reading and the last shake time live in the passed Ref holders, not in fields of
 * this object.
 */
class ShakeSensorListener internal constructor(
    private val initialized: Ref.BooleanRef,
    private val lastX: Ref.FloatRef,
    private val lastY: Ref.FloatRef,
    private val lastZ: Ref.FloatRef,
    private val lastShakeAt: Ref.LongRef,
    private val context: Context,
    private val viewModel: ShakeLottoViewModel
) : SensorEventListener {
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // The first event only records the reading, so no delta is ever measured against an empty
        // starting point.
        if (!initialized.element) {
            lastX.element = x
            lastY.element = y
            lastZ.element = z
            initialized.element = true
            return
        }
        // For example, going from (0, 0, 9.8) to (15, 10, -5) gives 15 + 10 + 14.8 = 39.8, which
        // is above the threshold of 28.
        val delta = abs(x - lastX.element) + abs(y - lastY.element) + abs(z - lastZ.element)
        lastX.element = x
        lastY.element = y
        lastZ.element = z

        // A shake needs a large summed change across the axes and at least 1.2 s since the previous one.
        val now = System.currentTimeMillis()
        if (delta > 28f && now - lastShakeAt.element > 1_200L) {
            // The time is stored before the callbacks run, so further events in the next 1.2 s
            // cannot fire again.
            lastShakeAt.element = now
            playShakeFeedback(context)
            viewModel.onShakeDetected()
        }
    }
}

/*
 * Formats durations as zero-padded minutes and seconds, clamping negatives to zero and never
 * rolling minutes into hours, so 3725 seconds gives "62:05".
 */
package com.welbenex.vision.app.util

import java.util.Locale
import kotlin.math.max

object VideoTimeUtils {
    /** 将秒数格式化为 `mm:ss` */
    fun formatDurationMmSs(seconds: Int): String {
        val total = max(0, seconds)
        val mm = total / 60
        val ss = total % 60
        return String.format(Locale.getDefault(), "%02d:%02d", mm, ss)
    }

    /** 毫秒时长 → `mm:ss`。 */
    fun formatDurationMmSsFromMs(durationMs: Long): String {
        // Milliseconds are truncated, so 1999 gives "00:01".
        val seconds = (max(0L, durationMs) / 1000).toInt()
        return formatDurationMmSs(seconds)
    }
}

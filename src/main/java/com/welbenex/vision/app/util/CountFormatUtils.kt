/*
 * Formats counts as short display strings: exact below 1000, thousands as k, 100,000 to 999,999 as
 * 10万+, millions as m, and 亿+ from 100,000,000 up.
 */
package com.welbenex.vision.app.util

import java.util.Locale

object CountFormatUtils {
    fun format(count: Int): String {
        if (count < 1000) return count.toString()
        if (count < 100_000) return "${formatOneDecimal(count / 1000.0)}k"
        if (count < 1_000_000) return "10万+"
        if (count < 10_000_000) return "${formatOneDecimal(count / 1_000_000.0)}m"
        if (count < 100_000_000) return "${formatOneDecimal(count / 1_000_000.0)}m"
        return "${count / 100_000_000}亿+"
    }

    private fun formatOneDecimal(value: Double): String {
        // For example, 2000 gives 2.0, which equals its truncated value, so the result is 2k,
        // while 1500 gives 1.5k. A %.1f round-up can also cross a unit: 99,999 gives 99.999, which
        // becomes 100.0 and is trimmed to 100k.
        val rounded = value.toLong()
        if (value == rounded.toDouble()) return rounded.toString()
        return String.format(Locale.CHINA, "%.1f", value).trimEnd('0').trimEnd('.')
    }
}

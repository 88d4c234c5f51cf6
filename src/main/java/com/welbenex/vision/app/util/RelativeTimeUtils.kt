/*
 * Turns ISO 8601 or plain date-time strings into epoch milliseconds and then into abbreviated
 * relative-time text through Android DateUtils. parseToMillis tries a fixed list of patterns in
 * order and returns the first that parses. formatRelative builds on it and falls back to the raw
 * input when nothing matches.
 */
package com.welbenex.vision.app.util

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * 相对时间工具类（友好时间）
 *
 * 用于将 ISO8601 字符串时间转换为相对时间展示文案。
 */
object RelativeTimeUtils {

    /**
     * Order matters because parse(String) need not consume the whole input. A zoneless pattern
     * placed first could accept "...19+08:00" and silently drop the offset.
     */
    private val iso8601Formats: List<SimpleDateFormat> = listOf(
        // 带微秒/毫秒的 ISO8601：2026-02-23T02:19:19.322758+08:00
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX", Locale.US),
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US),

        // 无小数秒：2026-02-23T02:19:19+08:00
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US),

        // Z 结尾
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            // The Z is a quoted literal, not a zone field, so the zone has to be set to UTC
            // explicitly.
            timeZone = TimeZone.getTimeZone("UTC")
        },

        // 无时区：按本地时区解析
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            // With no offset in the text, the device's default zone decides the instant.
            timeZone = TimeZone.getDefault()
        },

        // 常见的空格分隔
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        },
    )

    @JvmStatic
    fun formatRelative(iso8601OrDateString: String?): CharSequence {
        // Null or blank input yields empty text.
        if (iso8601OrDateString.isNullOrBlank()) return ""

        // Unparseable input is shown as-is.
        val millis = parseToMillis(iso8601OrDateString) ?: return iso8601OrDateString

        return DateUtils.getRelativeTimeSpanString(
            millis,
            System.currentTimeMillis(),
            DateUtils.MINUTE_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE
        )
    }

    /**
     * Same formatting for a value already in epoch milliseconds, measured against the current
     * clock.
     */
    @JvmStatic
    fun formatRelative(millis: Long): CharSequence {
        return DateUtils.getRelativeTimeSpanString(
            millis,
            System.currentTimeMillis(),
            DateUtils.MINUTE_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE
        )
    }

    @JvmStatic
    fun parseToMillis(iso8601OrDateString: String?): Long? {
        // The S field counts milliseconds, so ".322758" would add 322758 ms, over five minutes.
        // The regex trims it to ".322".
        if (iso8601OrDateString.isNullOrBlank()) return null

        // SimpleDateFormat 只支持毫秒，多余的小数位截断为 3 位
        val raw = iso8601OrDateString.trim().replace(Regex("(\\.\\d{3})\\d+"), "$1")
        for (format in iso8601Formats) {
            try {
                // A format that throws or returns null hands over to the next pattern.
                val date = format.parse(raw) ?: continue
                return date.time
            } catch (e: Exception) {
                // try next
            }
        }
        // Null here means no pattern matched.
        return null
    }
}

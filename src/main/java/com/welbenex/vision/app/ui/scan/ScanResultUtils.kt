package com.welbenex.vision.app.ui.scan

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale

fun resolveScanContent(rawValue: String): ScanContent? {
    val trimmed = rawValue.trim()
    if (trimmed.isEmpty()) {
        return null
    }

    normalizeWebUrl(trimmed)?.let { normalizedUrl ->
        return resolveSpecialUrlContent(normalizedUrl) ?: ScanContent.Url(normalizedUrl)
    }

    return ScanContent.Text(trimmed)
}

// Special-case paths that carry structured intents (e.g. profile deep links).
private fun resolveSpecialUrlContent(url: String): ScanContent? {
    val parsed = runCatching { URI(url) }.getOrNull() ?: return null
    val scheme = parsed.scheme.orEmpty()
    if (!scheme.equals("http", ignoreCase = true) && !scheme.equals("https", ignoreCase = true)) {
        return null
    }

    val host = parsed.host.orEmpty().lowercase(Locale.ROOT)
    if (host !in profileHosts) {
        return null
    }

    // Outer slashes and empty segments are dropped, so "/u//abc/" gives [u, abc].
    val segments = parsed.path
        .orEmpty()
        .trim(*charArrayOf('/'))
        .split(*charArrayOf('/'))
        .filter { it.isNotEmpty() }
    // Only a two-segment path counts, so "/u/abc/x" and "/abc" stay ordinary URLs.
    if (segments.size != 2 || !segments[0].equals("u", ignoreCase = true)) {
        return null
    }

    val userId = decodeUrlComponent(segments[1]).trim()
    if (userId.isEmpty()) {
        return null
    }

    val queryParams = parseQueryParams(parsed.rawQuery)
    // A mid that is missing, or blank after trimming, becomes null.
    val messageId = queryParams["mid"]?.trim()?.takeIf { it.isNotEmpty() }
    return ScanContent.UserProfile(userId, messageId)
}

private fun parseQueryParams(rawQuery: String?): Map<String, String> {
    if (rawQuery.isNullOrBlank()) {
        return emptyMap()
    }

    return rawQuery
        .split(*charArrayOf('&'))
        .asSequence()
        .mapNotNull { pair -> parseQueryPair(pair) }
        .filter { (key) -> key.isNotBlank() }
        // The last occurrence of a duplicated key wins.
        .associate { (key, value) -> key to value }
}

private fun parseQueryPair(pair: String): Pair<String, String>? {
    if (pair.isBlank()) {
        return null
    }
    // A pair without '=' is a key with an empty value, and only the first '=' splits, so "a=b=c"
    // gives a to "b=c".
    val separatorIndex = pair.indexOf('=')
    if (separatorIndex < 0) {
        return decodeUrlComponent(pair) to ""
    }
    val key = decodeUrlComponent(pair.substring(0, separatorIndex))
    val value = decodeUrlComponent(pair.substring(separatorIndex + 1))
    return key to value
}

/**
 * A malformed percent escape makes URLDecoder throw, and then the raw text is kept. URLDecoder
 * also turns '+' into a space.
 */
private fun decodeUrlComponent(value: String): String {
    return runCatching {
        URLDecoder.decode(value, StandardCharsets.UTF_8)
    }.getOrDefault(value)
}

private fun normalizeWebUrl(value: String): String? {
    // The host must be dotted and end in a label that starts with a letter, so bare words, IP
    // addresses and text with spaces stay Text.
    if (domainPattern.matches(value)) {
        return if (value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true)) {
            value
        } else {
            "https://$value"
        }
    }
    return null
}

private val domainPattern = Regex(
    "^(https?://)?([a-z0-9-]+\\.)+[a-z][a-z0-9-]*(:\\d+)?([/?#]\\S*)?$",
    RegexOption.IGNORE_CASE,
)
private val profileHosts = setOf("", "profiles.app.example")

/*
 * String extension that rebuilds a URL without query parameters whose key starts with x-oss-,
 * keeping every other pair in its original order.
 */
package com.welbenex.vision.app.util

/**
 * 去掉 URL 中以 x-oss- 开头的 query 参数，其余参数保留。
 */
fun String.stripOssQueryParams(): String {
    val qIndex = indexOf('?')
    if (qIndex < 0) return this

    val base = substring(0, qIndex)
    val query = substring(qIndex + 1)

    val kept = query
        .split('&')
        .filter { it.isNotBlank() }
        .filter { pair ->
            val key = pair.substringBefore('=').lowercase()
            // Matching is case-insensitive, so X-OSS-Expires is removed too.
            !key.startsWith("x-oss-")
        }

    // When every parameter is dropped, the trailing "?" goes as well.
    return if (kept.isEmpty()) base else "$base?${kept.joinToString("&")}"
}

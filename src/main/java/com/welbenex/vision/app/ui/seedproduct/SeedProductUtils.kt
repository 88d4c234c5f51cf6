/*
 * Helpers for seed product cards: map a platform source number to a display style and an
 * order-number hint, turn life products into cards tagged with the cloud source, and format prices
 * and points. Prices and points arrive as strings, and unparsable input falls back to the raw text
 * or to zero.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.ui.graphics.Color
import com.welbenex.vision.app.data.model.LifeProduct
import com.welbenex.vision.app.data.model.SeedProduct
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * This value is kept apart from the source numbers 1 to 5 used below, and life product cards carry
 * it.
 */
const val CLOUD_PLATFORM_SOURCE = -1

private val platformStyles = mapOf(
    1 to PlatformStyle("京东", Color(0xFFFFF0F0), Color(0xFFE2231A), Color(0xFFF5C6C4)),
    2 to PlatformStyle("淘宝天猫", Color(0xFFFFF5EB), Color(0xFFFF5000), Color(0xFFFFD4B8)),
    3 to PlatformStyle("拼多多", Color(0xFFFFF0F5), Color(0xFFE02E24), Color(0xFFF5C0D0)),
    4 to PlatformStyle("抖音", Color(0xFFF5F5F5), Color(0xFF161823), Color(0xFFD9D9D9)),
    5 to PlatformStyle("微信小店", Color(0xFFF0FFF4), Color(0xFF07C160), Color(0xFFB8E6C8)),
    CLOUD_PLATFORM_SOURCE to PlatformStyle("云选", Color(0xFFEEF5FF), Color(0xFF1677FF), Color(0xFFB9D4FF))
)

fun platformStyle(source: Int?): PlatformStyle {
    // A null or unlisted source, such as 6, misses the map and falls back to a grey
    // unknown-platform style.
    return platformStyles[source] ?: PlatformStyle("未知平台", Color(0xFFF0F0F0), Color(0xFF757575), Color(0xFFE0E0E0))
}

fun seedOrderOutTradeNoPlaceholder(platformSource: Int?): String {
    return when (platformSource) {
        1 -> "请输入京东订单号"
        2 -> "请输入淘宝/天猫订单号"
        3 -> "请输入拼多多订单号"
        4 -> "请输入抖音订单号"
        5 -> "请输入微信小店订单号"
        else -> "请输入外部订单号"
    }
}

fun lifeProductPageUrl(productId: Int): String {
    return "https://app.example/h5/1.html#/restaurant/takeaway/product?id=$productId"
}

// Life products are shown as cloud-platform seed product cards.
fun LifeProduct.asSeedProductCard(): SeedProduct {
    return SeedProduct(
        id = id,
        title = name,
        price = sellPrice.ifBlank { "0" },
        pic = pic?.takeIf { it.isNotBlank() },
        platformSource = CLOUD_PLATFORM_SOURCE
    )
}

fun formatSeedProductPrice(price: String): String {
    // Numbers get two decimals, so "12.5" becomes ¥12.50, while unparsable text such as "abc" is
    // shown raw after the sign.
    return price.toDoubleOrNull()?.let { "¥${String.format(Locale.CHINA, "%.2f", it)}" } ?: "¥$price"
}

fun parseSeedPoints(value: String?): Double {
    // Null or non-numeric text counts as zero points.
    return value?.toDoubleOrNull() ?: 0.0
}

fun formatSeedPoints(value: Double): String {
    // This groups thousands and keeps two decimals, so 1234.5 becomes 1,234.50.
    return DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.CHINA)).format(value)
}

fun formatSeedPoints(value: String?): String {
    return formatSeedPoints(parseSeedPoints(value))
}

fun seedProductCopyCode(product: SeedProduct): String {
    // A non-blank short code is preferred, then a non-blank long code, else an empty string.
    return product.shortCode?.takeIf { it.isNotBlank() } ?: product.longCode?.takeIf { it.isNotBlank() } ?: ""
}

fun lifeProductHasMore(page: Int, pageSize: Int, total: Int): Boolean {
    // This is true while page times pageSize is below total; for example, page 2, size 20 and
    // total 45 give 40 < 45. Widening to Long keeps the product from overflowing Int.
    return pageSize > 0 && total > 0 && page.toLong() * pageSize < total
}

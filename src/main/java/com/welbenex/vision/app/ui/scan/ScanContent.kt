/*
 * A sealed result of classifying scanned text, so a when over it needs no else branch.
 */
package com.welbenex.vision.app.ui.scan

/**
 * 扫码结果的分类（见 resolveScanContent）：用户主页二维码、网页链接或其他文本。
 */
sealed interface ScanContent {
    /** 用户主页二维码；mid 为分享者（邀请人）的 id，可能没有 */
    data class UserProfile(val userId: String, val mid: String?) : ScanContent

    data class Url(val url: String) : ScanContent

    data class Text(val text: String) : ScanContent
}

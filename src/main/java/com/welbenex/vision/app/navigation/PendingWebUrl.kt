/*
 * A shared mutable holder whose three fields all stay null until a screen sets them.
 */
package com.welbenex.vision.app.navigation

/**
 * 在页面之间传递的网页地址、标题与返回路由。
 */
object PendingWebUrl {
    var url: String? = null
    var title: String? = null

    /**
     * 网页结束后希望回到的 App 路由。
     */
    var returnRoute: String? = null
}

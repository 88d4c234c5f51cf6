/*
 * Holds the header name and value that mark a request as a side-account request.
 */
package com.welbenex.vision.app.network

/**
 * 侧账号标识
 */
object SideAccount {
    /** 侧账号请求头名称及取值 */
    const val HEADER = "X-Side-Account"
    const val VALUE = "1"
}

/*
 * String keys for share targets: two WeChat destinations and link copying.
 */
package com.welbenex.vision.app.data.model

object PostShareChannel {
    const val WECHAT_SESSION = "wechat_session"
    const val WECHAT_TIMELINE = "wechat_timeline"
    const val COPY_LINK = "copy_link"
}

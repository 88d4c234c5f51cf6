/*
 * Lists the two kinds of content a post can publish.
 */
package com.welbenex.vision.app.ui.publish

// 发布类型枚举
enum class PublishType {
    IMAGE, VIDEO
}

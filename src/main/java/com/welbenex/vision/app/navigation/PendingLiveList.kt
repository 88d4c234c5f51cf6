/*
 * A shared mutable holder where one screen sets lives for another to read; it starts empty.
 */
package com.welbenex.vision.app.navigation

import com.welbenex.vision.app.data.model.Live

/**
 * 在页面之间传递的 [Live] 列表。
 */
object PendingLiveList {
    var lives: List<Live> = emptyList()
}

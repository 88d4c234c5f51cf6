package com.welbenex.vision.app.navigation

import android.net.Uri
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 通用 Deep Link 通道：[uri] 保存待消费的链接，[notifyHot] 把新收到的链接推送到 [hotUri]。
 */
object PendingDeepLink {
    /** 待消费的 Uri。 */
    var uri: Uri? = null

    /** 不重放，额外缓冲 1 个，使 [notifyHot] 可以非挂起地发送。 */
    private val _hotUri = MutableSharedFlow<Uri>(replay = 0, extraBufferCapacity = 1)

    val hotUri: SharedFlow<Uri> = _hotUri

    /**
     * Returns false when the one-slot buffer is full; with no collector the Uri is dropped.
     */
    fun notifyHot(uri: Uri): Boolean = _hotUri.tryEmit(uri)
}

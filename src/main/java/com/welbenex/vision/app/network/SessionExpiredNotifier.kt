/*
 * Broadcasts a session-expired signal on a hot flow without replay: only current collectors
 * receive it, and tryEmit never suspends the caller.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 登录过期事件：已登录的请求收到 401 时发出，AppNavigation 收到后跳转登录页
 */
object SessionExpiredNotifier {
    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: SharedFlow<Unit> = _events.asSharedFlow()

    fun notifySessionExpired() {
        _events.tryEmit(Unit)
    }
}

/*
 * Sends the stored push device token to the user's metadata on the IO dispatcher, five seconds
 * after each scheduleReport call. init must supply a coroutine scope first, and until then
 * scheduleReport does nothing.
 */
package com.welbenex.vision.app

import android.util.Log
import com.welbenex.vision.app.data.store.PushDeviceTokenStore
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.text.isNullOrBlank

/** 延迟上报友盟 device token 至用户 metadata */
object PushTokenReporter {
    private const val TAG = "PushTokenReporter"
    private const val DELAY_MS = 5000L

    @Volatile
    private var scope: CoroutineScope? = null

    fun init(scope: CoroutineScope) {
        this.scope = scope
    }

    fun scheduleReport() {
        val s = scope ?: return
        s.launch(Dispatchers.IO) {
            delay(DELAY_MS)
            val token = PushDeviceTokenStore.getToken()
            // A null or blank token skips the request, and a failed update is only logged, with no
            // retry.
            if (token.isNullOrBlank()) return@launch
            ApiClient.apiService.updateUserMetadata(
                "umeng_push_device_token", token
            ).onFailure {
                Log.w(TAG, "上报 deviceToken 失败", it)
            }
        }
    }
}

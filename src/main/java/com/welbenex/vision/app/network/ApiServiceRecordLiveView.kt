/*
 * Reports a view of a live stream with an empty POST and succeeds whenever the request completes,
 * whatever status the server returns.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// 记录直播浏览量
internal suspend fun ApiService.recordLiveView(liveId: Int) = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://api.service-host.example/api/v1/lives/$liveId/view")
                .post("".toRequestBody(jsonMediaType))
                .build()
            val response = client.newCall(request).execute()
            // 不检查响应状态，只释放响应体
            response.body?.close()
            // Only a thrown exception, such as a connection error, yields a failure; an error
            // status still counts as success.
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
}

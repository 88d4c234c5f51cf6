/*
 * Marks one notification as read with an empty-bodied PUT on the IO dispatcher and reduces the
 * outcome to a Result of Unit.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// 标记单条通知为已读
internal suspend fun ApiService.markNotificationAsRead(notificationId: Int) = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://api.service-host.example/api/v1/notifications/$notificationId/read")
                .put("".toRequestBody(jsonMediaType))
                .build()
            // The body is never read, so only the status code reaches the failure message, and use
            // closes the response after that check.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) Result.success(Unit)
                else Result.failure(Exception("标记已读失败: ${response.code}"))
            }
        } catch (e: Exception) { Result.failure(e) }
}

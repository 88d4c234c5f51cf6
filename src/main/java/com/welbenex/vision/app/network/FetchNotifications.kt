/*
 * Fetches one page of notifications, optionally filtered by type, on the IO dispatcher and returns
 * the outcome as a Result. The URL is assembled first. The reply is then decoded on 2xx and
 * checked for its success flag, and other statuses are turned into an error message.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Notification
import com.welbenex.vision.app.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * 获取通知消息（分页）
 * @param page 页码
 * @param perPage 每页条数
 * @param type 可选，为空时不按类型过滤
 * @return 分页通知列表
 */
internal suspend fun ApiService.getNotifications(
    page: Int,
    perPage: Int,
    type: String? = null
): Result<ApiResponse<PaginatedResponse<Notification>>> = withContext(Dispatchers.IO) {
    try {
        val urlBuilder = StringBuilder("https://backend.example/api/v1/notifications?page=$page&per_page=$perPage")
        // The type parameter is added only when it is non-null and non-empty, so both null and ""
        // request unfiltered notifications.
        if (!type.isNullOrEmpty()) {
            urlBuilder.append("&type=$type")
        }

        val request = Request.Builder()
            .url(urlBuilder.toString())
            .get()
            .build()

        val response = client.newCall(request).execute()
        val responseBody = response.body?.string() ?: ""

        if (response.isSuccessful) {
            val apiResponse = json.decodeFromString<ApiResponse<PaginatedResponse<Notification>>>(responseBody)
            return@withContext if (apiResponse.success) {
                Result.success(apiResponse)
            } else {
                Result.failure(Exception(apiResponse.message))
            }
        } else {
            val errorResponse = try {
                json.decodeFromString<ApiResponse<PaginatedResponse<Notification>?>>(responseBody)
            } catch (_: Exception) { null }
            // Falls back from the server message to the joined field errors, then to the
            // status-code text.
            val errorMessage = errorResponse?.message
                ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取通知失败: ${response.code}"
            return@withContext Result.failure(Exception(errorMessage))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

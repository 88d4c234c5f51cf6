/*
 * Posts a like for a live stream on the IO dispatcher and returns the server's updated like count
 * as a Result. Failures come from three places: a thrown exception, a decoded envelope with
 * success false or no data, or an error status.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// 直播点赞
internal suspend fun ApiService.likeLive(liveId: Int) = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://api.service-host.example/api/v1/lives/$liveId/like")
                .post("".toRequestBody(jsonMediaType))
                .build()
            val response = client.newCall(request).execute()
            val body = response.body?.string() ?: ""
            if (response.isSuccessful) {
                val apiResponse = json.decodeFromString<ApiResponse<ApiService.LikeCountWrapper>>(body)
                if (apiResponse.success && apiResponse.data != null) {
                    Result.success(apiResponse.data.likeCount)
                } else {
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                // 错误响应体可能无法解析，此时使用状态码作为错误信息
                val errResp = try { json.decodeFromString<ApiResponse<ApiService.LikeCountWrapper?>>(body) } catch (_: Exception) { null }
                // The server's message is used when the error body decodes; otherwise, say for a
                // 500 with an HTML body, the message is the fixed prefix followed by 500.
                Result.failure(Exception(errResp?.message ?: "点赞失败: ${response.code}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
}

/*
 * Requests one page of posts the current user has liked and decodes them into the shared paginated
 * envelope. Transport and parse errors are caught once at the outer level and returned as
 * failures, so callers only need to inspect the Result.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

// 当前用户喜欢（点赞）的帖子列表
internal suspend fun ApiService.getMyLikedPosts( page: Int, perPage: Int ): Result<ApiResponse<PaginatedResponse<Post>>> = withContext(Dispatchers.IO) {
    try {
        // page and perPage go into the query string unchecked, so any range rules are left to the
        // server.
        val request = Request.Builder()
            .url("https://media.example/api/v1/likes?page=$page&per_page=$perPage")
            .get()
            .build()
        val response = client.newCall(request).execute()
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            val apiResponse = json.decodeFromString(
                ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer())),
                bodyStr
            )
            // A 2xx reply can still report failure through its success flag, and that becomes a
            // failure holding the server's message.
            if (apiResponse.success) {
                Result.success(apiResponse)
            } else {
                Result.failure(Exception(apiResponse.message))
            }
        } else {
            val apiError = try {
                json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer()).nullable),
                    bodyStr
                )
            } catch (_: Exception) {
                null
            }
            // For a 404 with a body that cannot be parsed, apiError is null and the message reads
            // "获取喜欢列表失败: 404".
            val errorMsg = apiError?.message
                ?: apiError?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取喜欢列表失败: ${response.code}"
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

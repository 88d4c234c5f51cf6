/*
 * Fetches one page of the current user's comments from the server and returns the outcome as a
 * Result instead of throwing. The request, the body read and the decoding all run on the IO
 * dispatcher. Every failure path, from transport errors to a success flag of false, ends as
 * Result.failure with a readable message.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

// 当前用户的评论列表
internal suspend fun ApiService.getMyComments( page: Int, perPage: Int ): Result<ApiResponse<PaginatedResponse<Comment>>> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://media.example/api/v1/my/comments?page=$page&per_page=$perPage")
            .get()
            .build()
        // execute blocks the thread until the response arrives, which is why the whole body runs
        // inside withContext(Dispatchers.IO).
        val response = client.newCall(request).execute()
        // A missing body becomes an empty string, so decoding fails and the outer catch returns
        // that parse exception.
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            val apiResponse = json.decodeFromString(
                ApiResponse.serializer(PaginatedResponse.serializer(Comment.serializer())),
                bodyStr
            )
            if (apiResponse.success) {
                Result.success(apiResponse)
            } else {
                Result.failure(Exception(apiResponse.message))
            }
        } else {
            val apiError = try {
                json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(Comment.serializer()).nullable),
                    bodyStr
                )
            } catch (_: Exception) {
                null
            }
            val errorMsg = apiError?.message
                ?: apiError?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取我的评论失败: ${response.code}"
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/*
 * Loads one page of users the current user follows. The decoded envelope is returned only when
 * both the HTTP status and its success flag report success. Error bodies are parsed leniently so
 * that a server message can reach the caller.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

// 当前用户关注的用户列表
internal suspend fun ApiService.getMyFollowings( page: Int, perPage: Int ): Result<ApiResponse<PaginatedResponse<User>>> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://media.example/api/v1/my/followings?page=$page&per_page=$perPage")
            .get()
            .build()
        val response = client.newCall(request).execute()
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            val apiResponse = json.decodeFromString(
                ApiResponse.serializer(PaginatedResponse.serializer(User.serializer())),
                bodyStr
            )
            if (apiResponse.success) {
                Result.success(apiResponse)
            } else {
                Result.failure(Exception(apiResponse.message))
            }
        } else {
            // The data type is nullable here so that error envelopes without a payload still
            // parse. Any parse failure becomes null rather than hiding the HTTP error.
            val apiError = try {
                json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(User.serializer()).nullable),
                    bodyStr
                )
            } catch (_: Exception) {
                null
            }
            // Precedence is the message, then all field errors flattened, then a fallback with the
            // status code. For example, errors {"page": ["a", "b"]} with no message give "a, b".
            val errorMsg = apiError?.message
                ?: apiError?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取关注列表失败: ${response.code}"
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

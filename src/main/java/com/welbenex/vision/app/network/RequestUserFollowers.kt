/*
 * Requests one page of the users following a given user, runs the blocking OkHttp call on the IO
 * dispatcher and returns a Result rather than throwing. page and perPage go straight into the
 * query string, so page 2 with 20 per page asks for page=2&per_page=20. A decoded 2xx body counts
 * as success only when its success flag is true.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 获取用户粉丝列表。
 */
suspend fun ApiService.getUserFollowers(
    userId: Int,
    page: Int,
    perPage: Int
): Result<ApiResponse<PaginatedResponse<User>>> {
    return withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://live.example/api/v1/users/$userId/followers?page=$page&per_page=$perPage")
                .get()
                .build()

            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val result = json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(User.serializer())),
                    responseBody
                )
                if (result.success) {
                    Result.success(result)
                } else {
                    Result.failure(Exception(result.message))
                }
            } else {
                val errorMsg = try {
                    val error = json.decodeFromString(
                        ApiResponse.serializer(PaginatedResponse.serializer(User.serializer()).nullable),
                        responseBody
                    )
                    // Error text falls back in order: the body's message, then every entry of the
                    // errors map flattened and joined with ", " (lists ["a"] and ["b","c"] give
                    // "a, b, c"), then a fixed text with the HTTP code.
                    error?.message
                        ?: error?.errors?.values?.flatten()?.joinToString(", ")
                        ?: "获取粉丝列表失败: ${response.code}"
                } catch (e: Exception) {
                    "获取粉丝列表失败: ${response.code}"
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

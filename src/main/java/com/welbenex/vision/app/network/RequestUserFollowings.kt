/*
 * Loads one page of the users a given user follows. A GET built from userId, page and perPage runs
 * on the IO dispatcher, and every outcome, including network and parse exceptions, comes back as a
 * Result. A 2xx body is decoded as a paginated User list and becomes a failure when its success
 * flag is false.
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
 * 获取用户关注列表。
 */
suspend fun ApiService.getUserFollowings(
    userId: Int,
    page: Int,
    perPage: Int
): Result<ApiResponse<PaginatedResponse<User>>> {
    return withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://live.example/api/v1/users/$userId/followings?page=$page&per_page=$perPage")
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
                // Non-2xx replies are decoded with nullable data so an error body without a page
                // still parses. If decoding throws, the fixed text with the status code is used,
                // for example one ending in ": 404".
                val errorMsg = try {
                    val error = json.decodeFromString(
                        ApiResponse.serializer(PaginatedResponse.serializer(User.serializer()).nullable),
                        responseBody
                    )
                    error?.message
                        ?: error?.errors?.values?.flatten()?.joinToString(", ")
                        ?: "获取关注列表失败: ${response.code}"
                } catch (e: Exception) {
                    "获取关注列表失败: ${response.code}"
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Exceptions from the call, from reading the body or from decoding a 2xx reply land
            // here and are returned unchanged as the failure.
            Result.failure(e)
        }
    }
}

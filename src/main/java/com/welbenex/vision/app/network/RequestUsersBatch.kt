/*
 * Fetches several users in one GET by repeating the id parameter once per id. The blocking call
 * runs on the IO dispatcher, and every outcome is returned as a Result. A 2xx body decoded as a
 * User list succeeds only when its success flag is true. Other statuses fail with the body's
 * message or with a fixed text carrying the HTTP code.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 批量获取用户信息。
 */
suspend fun ApiService.getUsersBatch(ids: List<Long>): Result<ApiResponse<List<User>>> {
    return withContext(Dispatchers.IO) {
        try {
            val urlBuilder = StringBuilder("https://live.example/api/v1/users/batch?")
            // %5B%5D is the percent-encoded "[]", so ids [3, 7] give
            // "batch?ids%5B%5D=3&ids%5B%5D=7". An empty list leaves the URL ending in "?" with no
            // parameters.
            ids.forEachIndexed { index, id ->
                if (index > 0) urlBuilder.append("&")
                urlBuilder.append("ids%5B%5D=$id")
            }

            val request = Request.Builder()
                .url(urlBuilder.toString())
                .get()
                .build()

            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val result = json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(User.serializer())),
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
                        ApiResponse.serializer(ListSerializer(User.serializer()).nullable),
                        responseBody
                    )
                    // Only the top-level message is read from an error body. A null message or an
                    // unparsable body gives the fixed text with the status code.
                    error?.message ?: "批量获取用户失败: ${response.code}"
                } catch (e: Exception) {
                    "批量获取用户失败: ${response.code}"
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Network errors and decoding errors on a 2xx body are returned as they are.
            Result.failure(e)
        }
    }
}

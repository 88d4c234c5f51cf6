/*
 * Loads one page of users by visibility type, optionally narrowed by a search text. The blocking
 * call runs on the IO dispatcher, and every outcome is wrapped in a Result. A 2xx body is decoded
 * as a paginated User list and fails when its success flag is false. Other statuses fail with the
 * body's message or with a fixed text carrying the HTTP code.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request
import java.net.URLEncoder

/**
 * 获取带有可见性权限的用户列表。
 */
suspend fun ApiService.getVisibilityUsers(
    type: String,
    page: Int,
    perPage: Int,
    query: String?
): Result<ApiResponse<PaginatedResponse<User>>> {
    return withContext(Dispatchers.IO) {
        try {
            // type, page and perPage go into the query string exactly as given; only the search
            // text is encoded.
            val urlBuilder = StringBuilder("https://live.example/api/v1/my/visibility-users?type=$type&page=$page&per_page=$perPage")
            // A null, empty or whitespace-only query adds no q parameter at all.
            if (!query.isNullOrBlank()) {
                urlBuilder.append("&q=")
                // URLEncoder uses form encoding, so "a b&c" is sent as q=a+b%26c, and non-ASCII
                // text becomes UTF-8 percent escapes.
                urlBuilder.append(URLEncoder.encode(query, "UTF-8"))
            }

            val request = Request.Builder()
                .url(urlBuilder.toString())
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
                    // Only the message field is read here. A null message or a body that does not
                    // decode falls back to the fixed text with the status code.
                    error?.message ?: "获取用户列表失败: ${response.code}"
                } catch (e: Exception) {
                    "获取用户列表失败: ${response.code}"
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

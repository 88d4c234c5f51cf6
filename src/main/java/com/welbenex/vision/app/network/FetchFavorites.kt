/*
 * Retrieves one page of the favorites list on the IO dispatcher and reports the outcome as a
 * Result. A strict decode is used only for 2xx replies. Any other status gets a lenient decode
 * whose only job is to supply the failure message.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

internal suspend fun ApiService.getFavorites(
    page: Int,
    perPage: Int,
): Result<ApiResponse<PaginatedResponse<Post>>> =
    withContext(Dispatchers.IO) {
        try {
            val url = "https://api.service.example/api/v1/favorites?page=$page&per_page=$perPage"
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                // A body that does not match the expected shape throws here, and the outer catch
                // turns that into a failure.
                val parsed = json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer())), body)
                if (parsed.success) Result.success(parsed) else Result.failure(Exception(parsed.message))
            } else {
                // Error bodies may omit the payload, so parse them with a nullable one.
                val err = try {
                    // If the error body is not valid JSON, err stays null and the message falls
                    // through to the status-code text.
                    json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer()).nullable), body)
                } catch (e: Exception) {
                    null
                }
                // An error body whose message is null and whose errors map is empty ends up with
                // an empty joined string, not the status-code fallback.
                Result.failure(Exception(err?.message ?: err?.errors?.values?.flatten()?.joinToString(", ") ?: "获取收藏列表失败: ${response.code}"))
            }
        } catch (ex: Exception) {
            Result.failure(ex)
        }
    }

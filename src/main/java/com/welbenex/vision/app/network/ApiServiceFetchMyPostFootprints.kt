/*
 * Retrieves one page of the current user's post browsing footprints. The URL is built first, then
 * the call runs synchronously on the IO dispatcher. The body is read once as text before the
 * status decides which decoding path to take.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.PostFootprintItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

// 浏览足迹 → GET /api/v1/my/post-footprints
internal suspend fun ApiService.getMyPostFootprints( page: Int, perPage: Int ): Result<ApiResponse<PaginatedResponse<PostFootprintItem>>> = withContext(Dispatchers.IO) {
    try {
        // Only page and per_page are sent; with page=2 and perPage=20 the query is
        // "?page=2&per_page=20".
        val url = "https://media.example/api/v1/my/post-footprints?page=$page&per_page=$perPage"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        val response = client.newCall(request).execute()
        // An OkHttp response body can be consumed only once, so the text is kept here for
        // whichever decoding branch runs.
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            val apiResponse = json.decodeFromString(
                ApiResponse.serializer(PaginatedResponse.serializer(PostFootprintItem.serializer())),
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
                    ApiResponse.serializer(PaginatedResponse.serializer(PostFootprintItem.serializer()).nullable),
                    bodyStr
                )
            } catch (_: Exception) {
                null
            }
            val errorMsg = apiError?.message
                ?: apiError?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取足迹失败: ${response.code}"
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        // Network and decoding exceptions alike are caught here and returned unchanged as
        // failures.
        Result.failure(e)
    }
}

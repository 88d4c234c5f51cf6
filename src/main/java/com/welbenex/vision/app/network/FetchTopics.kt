/*
 * Fetches one page of topics and returns the decoded paginated envelope inside a Result. page and
 * perPage go straight into the query string unchecked, and the body is decoded with the shared
 * json instance. Any non-success outcome becomes a failure whose message comes from the server
 * body or the HTTP status.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.Topic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 获取话题列表
 * GET /api/v1/topics
 */
internal suspend fun ApiService.getTopics(page: Int, perPage: Int): Result<ApiResponse<PaginatedResponse<Topic>>> {
    return withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://api.service.example/api/v1/topics?page=$page&per_page=$perPage")
                .get()
                .build()
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val apiResponse = json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(Topic.serializer())),
                    responseBody
                )
                if (apiResponse.success) {
                    Result.success(apiResponse)
                } else {
                    // A 2xx response can still be a logical failure when the envelope's success
                    // flag is false; in that case its message becomes the exception text.
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                val errorResponse = try {
                    json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(Topic.serializer()).nullable), responseBody)
                } catch (_: Exception) { null }
                val errorMessage = errorResponse?.let { it.message ?: it.errors?.values?.flatten()?.joinToString(", ") }
                    ?: "获取话题失败: ${response.code}"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            // Network I/O errors from execute() and serialization errors from decoding a 2xx body
            // are caught here, so callers receive them as Result.failure instead of catching them.
            Result.failure(e)
        }
    }
}

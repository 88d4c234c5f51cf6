/*
 * Fetches a page of tags, optionally filtered by a search keyword, and returns the decoded
 * paginated envelope wrapped in a Result. The URL is assembled in a StringBuilder so the keyword
 * parameter can be appended conditionally before the request is built. The rest mirrors the other
 * ApiService GET helpers, running on Dispatchers.IO and mapping every failure path to
 * Result.failure.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.Tag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request
import java.net.URLEncoder

/**
 * 获取标签列表
 * GET /api/v1/tags
 */
internal suspend fun ApiService.getTags(page: Int, perPage: Int, keyword: String?): Result<ApiResponse<PaginatedResponse<Tag>>> {
    return withContext(Dispatchers.IO) {
        try {
            val urlBuilder = StringBuilder("https://api.service.example/api/v1/tags?page=$page&per_page=$perPage")
            // Null, empty or whitespace-only keywords add no filter, so page=1, perPage=20 and
            // keyword " " produce just ...tags?page=1&per_page=20.
            if (!keyword.isNullOrBlank()) {
                // URLEncoder applies form encoding, so "a b&c" is sent as a+b%26c and cannot break
                // the query.
                urlBuilder.append("&keyword=").append(URLEncoder.encode(keyword, "UTF-8"))
            }
            val request = Request.Builder()
                .url(urlBuilder.toString())
                .get()
                .build()
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val apiResponse = json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(Tag.serializer())),
                    responseBody
                )
                if (apiResponse.success) {
                    Result.success(apiResponse)
                } else {
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                val errorResponse = try {
                    json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(Tag.serializer()).nullable), responseBody)
                } catch (_: Exception) { null }
                val errorMessage = errorResponse?.let { it.message ?: it.errors?.values?.flatten()?.joinToString(", ") }
                    ?: "获取标签列表失败: ${response.code}"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

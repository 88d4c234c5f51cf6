/*
 * Fetches one page of the user's post footprints and returns the outcome as a Result instead of
 * throwing. The blocking call runs on the IO dispatcher. A 2xx reply is decoded and accepted only
 * if its success flag is true, and any other status is turned into an error message.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.PostFootprintItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * 获取我的足迹列表（分页）
 * @param page 页码
 * @param perPage 每页条数
 * @return 分页足迹列表
 */
internal suspend fun ApiService.getMyPostFootprints(
    page: Int,
    perPage: Int
): Result<ApiResponse<PaginatedResponse<PostFootprintItem>>> = withContext(Dispatchers.IO) {
    try {
        val url = "https://backend.example/api/v1/my/post-footprints?page=$page&per_page=$perPage"

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        val response = client.newCall(request).execute()
        val responseBody = response.body?.string() ?: ""

        if (response.isSuccessful) {
            val apiResponse = json.decodeFromString<ApiResponse<PaginatedResponse<PostFootprintItem>>>(responseBody)
            return@withContext if (apiResponse.success) {
                Result.success(apiResponse)
            } else {
                Result.failure(Exception(apiResponse.message))
            }
        } else {
            // Data is typed nullable so that an error body with null data still decodes. If
            // decoding fails anyway, errorResponse is null and the message falls back to the
            // status-code text.
            val errorResponse = try {
                json.decodeFromString<ApiResponse<PaginatedResponse<PostFootprintItem>?>>(responseBody)
            } catch (_: Exception) { null }
            val errorMessage = errorResponse?.message
                ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取足迹失败: ${response.code}"
            return@withContext Result.failure(Exception(errorMessage))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

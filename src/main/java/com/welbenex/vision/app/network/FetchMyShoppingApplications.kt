/*
 * Fetches one page of the user's shopping applications and returns it wrapped in a Result. The
 * request runs on the IO dispatcher. The body is read once as text, decoded on a 2xx reply, and
 * otherwise searched for an error message.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.ShoppingApplicationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * 获取我的种草申请列表（分页）
 * @param page 页码
 * @param perPage 每页条数
 * @return 分页种草申请列表
 */
internal suspend fun ApiService.getMyShoppingApplications(
    page: Int,
    perPage: Int
): Result<ApiResponse<PaginatedResponse<ShoppingApplicationResponse>>> = withContext(Dispatchers.IO) {
    try {
        val url = "https://backend.example/api/v1/shopping-applications?page=$page&per_page=$perPage"

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        val response = client.newCall(request).execute()
        // The body is read once here because the body stream can be consumed only once, and either
        // branch below decodes this same text.
        val responseBody = response.body?.string() ?: ""

        if (response.isSuccessful) {
            val apiResponse = json.decodeFromString<ApiResponse<PaginatedResponse<ShoppingApplicationResponse>>>(responseBody)
            // A 2xx status alone is not enough: a reply whose success flag is false becomes a
            // failure carrying the server message.
            return@withContext if (apiResponse.success) {
                Result.success(apiResponse)
            } else {
                Result.failure(Exception(apiResponse.message))
            }
        } else {
            // If even this lenient decode fails, errorResponse is null and the message becomes the
            // fixed text with the status code, for example one ending in 404.
            val errorResponse = try {
                json.decodeFromString<ApiResponse<PaginatedResponse<ShoppingApplicationResponse>?>>(responseBody)
            } catch (_: Exception) { null }
            val errorMessage = errorResponse?.message
                ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取我的种草失败: ${response.code}"
            return@withContext Result.failure(Exception(errorMessage))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

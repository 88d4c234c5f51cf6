/*
 * Fetches one page of the user's seed orders filtered by role on the IO dispatcher and reports the
 * outcome as a Result. A 2xx reply must also carry a true success flag to count as success. Other
 * statuses yield an error message built from the body when it can be decoded.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.SeedOrderResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * 获取我的订单列表（分页）
 * @param page 页码
 * @param perPage 每页条数
 * @param role 角色
 * @return 分页订单列表
 */
internal suspend fun ApiService.getMySeedOrders(
    page: Int,
    perPage: Int,
    role: String
): Result<ApiResponse<PaginatedResponse<SeedOrderResponse>>> = withContext(Dispatchers.IO) {
    try {
        // The values of role, page and perPage are inserted into the query exactly as given.
        val url = "https://backend.example/api/v1/seed-orders?page=$page&per_page=$perPage&role=$role"

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        val response = client.newCall(request).execute()
        val responseBody = response.body?.string() ?: ""

        if (response.isSuccessful) {
            val apiResponse = json.decodeFromString<ApiResponse<PaginatedResponse<SeedOrderResponse>>>(responseBody)
            return@withContext if (apiResponse.success) {
                Result.success(apiResponse)
            } else {
                Result.failure(Exception(apiResponse.message))
            }
        } else {
            val errorResponse = try {
                json.decodeFromString<ApiResponse<PaginatedResponse<SeedOrderResponse>?>>(responseBody)
            } catch (_: Exception) { null }
            // The first non-null value wins: the server message, then all field errors joined,
            // then the HTTP code text. For example, errors {"role": ["required", "invalid"]} gives
            // "required, invalid".
            val errorMessage = errorResponse?.message
                ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取我的订单失败: ${response.code}"
            return@withContext Result.failure(Exception(errorMessage))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

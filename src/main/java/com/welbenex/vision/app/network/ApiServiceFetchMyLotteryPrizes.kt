/*
 * Fetches one page of the current user's lottery prize records. Decoding uses a strict serializer
 * for 2xx replies and a nullable-data serializer for error replies. Both outcomes collapse into a
 * Result, so callers never see an exception thrown from here.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.LotteryRecord
import com.welbenex.vision.app.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

// 获取当前用户中奖记录
internal suspend fun ApiService.getMyLotteryPrizes( page: Int, perPage: Int ): Result<ApiResponse<PaginatedResponse<LotteryRecord>>> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://media.example/api/v1/lottery/my-prizes?page=$page&per_page=$perPage")
            .get()
            .build()
        val response = client.newCall(request).execute()
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            // Decoding runs inside the outer try, so a body that does not match the envelope turns
            // into Result.failure carrying the serialization error.
            val apiResponse = json.decodeFromString(
                ApiResponse.serializer(PaginatedResponse.serializer(LotteryRecord.serializer())),
                bodyStr
            )
            if (apiResponse.success) {
                Result.success(apiResponse)
            } else {
                Result.failure(Exception(apiResponse.message))
            }
        } else {
            // This inner try keeps a malformed error body from replacing the HTTP status as the
            // reported cause.
            val apiError = try {
                json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(LotteryRecord.serializer()).nullable),
                    bodyStr
                )
            } catch (_: Exception) {
                null
            }
            val errorMsg = apiError?.message
                ?: apiError?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取我的奖品失败: ${response.code}"
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

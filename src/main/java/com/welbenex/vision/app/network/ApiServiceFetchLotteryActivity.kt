/*
 * Fetches one lottery activity by id over a blocking HTTP call on the IO dispatcher and wraps the
 * outcome in a Result, so HTTP errors, an unsuccessful body and thrown exceptions all reach the
 * caller as failures.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.LotteryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun ApiService.getLotteryActivity(activityId: Int): Result<ApiResponse<LotteryActivity>> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://api.example/api/v1/lottery-activities/$activityId")
            .get()
            .build()

        val response = client.newCall(request).execute()
        val bodyString = response.body?.string() ?: ""

        if (!response.isSuccessful) {
            val errorResponse = try {
                // The data type is made nullable so an error body with null data can still be
                // read; if parsing fails anyway, the status-code message is used.
                json.decodeFromString(ApiResponse.serializer(LotteryActivity.serializer().nullable), bodyString)
            } catch (e: Exception) { null }

            // The top-level message wins; otherwise all field errors are joined, so errors
            // {"a":["x","y"]} give "x, y".
            val msg = errorResponse?.message
                ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取抽奖活动详情失败: ${response.code}"
            return@withContext Result.failure(Exception(msg))
        }

        val apiResponse = json.decodeFromString(ApiResponse.serializer(LotteryActivity.serializer()), bodyString)
        if (apiResponse.success) {
            Result.success(apiResponse)
        } else {
            Result.failure(Exception(apiResponse.message))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

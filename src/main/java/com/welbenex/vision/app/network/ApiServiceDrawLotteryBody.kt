/*
 * Posts a draw request for one lottery activity and returns the parsed reply in a Result, with
 * every exception converted to Result.failure.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.LotteryDrawResult
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiService.drawLotteryBody(activityId: Int): Result<ApiResponse<LotteryDrawResult>> = try {
    // The draw carries no payload, but OkHttp's post() requires a body, so an empty one is sent.
    val requestBody = "".toRequestBody(jsonMediaType)

    val request = Request.Builder()
        .url("https://app-backend.example/api/v1/lottery-activities/$activityId/draw")
        .post(requestBody)
        .build()

    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val result = json.decodeFromString<ApiResponse<LotteryDrawResult>>(responseBody)
        // Only the success flag is checked here, so a successful result may still hold null data.
        if (result.success) {
            Result.success(result)
        } else {
            throw Exception(result.message)
        }
    } else {
        val errorResult = try {
            json.decodeFromString<ApiResponse<LotteryDrawResult?>>(responseBody)
        } catch (e: Exception) { null }

        throw Exception(errorResult?.message
            ?: errorResult?.errors?.values?.flatten()?.joinToString(", ")
            ?: "抽奖失败: ${response.code}")
    }
} catch (e: Exception) {
    Result.failure(e)
}

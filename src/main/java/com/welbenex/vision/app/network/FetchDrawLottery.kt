/*
 * Sends a draw request for one lottery activity and reports the decoded result or a failure
 * through a Result, reading error messages from the envelope when the server returns one.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.LotteryDrawResult
import kotlinx.serialization.builtins.nullable
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiService.fetchDrawLottery(activityId: Int): Result<ApiResponse<LotteryDrawResult>> = try {
    // The draw is a POST with an empty JSON body; the activity id is carried only in the path.
    val request = Request.Builder()
        .url("https://api.example/api/v1/lottery-activities/$activityId/draw")
        .post("".toRequestBody(jsonMediaType))
        .build()

    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val apiResponse = json.decodeFromString(
            ApiResponse.serializer(LotteryDrawResult.serializer()), responseBody
        )
        // Only the success flag is checked here, so a successful draw can reach the caller with
        // null data.
        if (apiResponse.success) {
            Result.success(apiResponse)
        } else {
            Result.failure(Exception(apiResponse.message))
        }
    } else {
        val errorResponse = try {
            json.decodeFromString(
                ApiResponse.serializer(LotteryDrawResult.serializer().nullable), responseBody
            )
        } catch (_: Exception) { null }

        // With field errors {"x":["a"]} and no message, the failure text is "a"; with neither, it
        // is the fixed text plus the status code.
        val errorMsg = errorResponse?.message
            ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
            ?: "抽奖失败: ${response.code}"
        Result.failure(Exception(errorMsg))
    }
} catch (e: Exception) {
    Result.failure(e)
}

/*
 * Fetches the check result for one comment with a synchronous GET and returns it as a Result.
 * Every exception, including those thrown on purpose below for API-level or HTTP errors, is caught
 * by the outer try and turned into Result.failure, so callers never see a throw.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.CommentCheckResponse
import okhttp3.Request

internal suspend fun ApiService.checkCommentBody(commentId: Int): Result<ApiResponse<CommentCheckResponse>> = try {
    val request = Request.Builder()
        .url("https://app-backend.example/api/v1/comments/$commentId/check")
        .get()
        .build()

    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val result = json.decodeFromString<ApiResponse<CommentCheckResponse>>(responseBody)
        // A 2xx reply still counts as a failure unless success is true and data is non-null.
        if (result.success && result.data != null) {
            Result.success(result)
        } else {
            throw Exception(result.message)
        }
    } else {
        val errorResult = try {
            json.decodeFromString<ApiResponse<CommentCheckResponse?>>(responseBody)
        } catch (e: Exception) { null }
        throw Exception(errorResult?.message
            ?: errorResult?.errors?.values?.flatten()?.joinToString(", ")
            ?: "检测失败: ${response.code}")
    }
} catch (e: Exception) {
    Result.failure(e)
}

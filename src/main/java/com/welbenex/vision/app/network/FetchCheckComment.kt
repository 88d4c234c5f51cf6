/*
 * Asks the server for the check result of one comment and always returns a Result, so request
 * errors, decoding errors and server-reported failures all reach the caller as values, not as
 * thrown exceptions.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.CommentCheckResponse
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

internal suspend fun ApiService.fetchCheckComment(commentId: Int): Result<ApiResponse<CommentCheckResponse>> = try {
    val request = Request.Builder()
        .url("https://api.example/api/v1/comments/$commentId/check")
        .get()
        .build()

    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val apiResponse = json.decodeFromString(
            ApiResponse.serializer(CommentCheckResponse.serializer()), responseBody
        )
        // A 2xx reply counts as success only when the envelope's success flag is set and data is
        // present; otherwise the envelope message becomes the failure.
        if (apiResponse.success && apiResponse.data != null) {
            Result.success(apiResponse)
        } else {
            Result.failure(Exception(apiResponse.message))
        }
    } else {
        val errorResponse = try {
            json.decodeFromString(
                ApiResponse.serializer(CommentCheckResponse.serializer().nullable), responseBody
            )
        } catch (_: Exception) { null }

        // Fallback order: the envelope message, then every field error joined, e.g.
        // {a:[x,y],b:[z]} gives "x, y, z", then a fixed text carrying the HTTP status code.
        val errorMsg = errorResponse?.message
            ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
            ?: "检测失败: ${response.code}"
        Result.failure(Exception(errorMsg))
    }
} catch (e: Exception) {
    Result.failure(e)
}

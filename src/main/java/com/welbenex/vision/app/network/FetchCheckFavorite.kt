/*
 * Queries whether one post is favorited and returns the decoded envelope or a failure inside a
 * Result, following the same request, decode and error-message steps as the other fetchers here.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.FavoriteCheckResponse
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

internal suspend fun ApiService.fetchCheckFavorite(postId: Int): Result<ApiResponse<FavoriteCheckResponse>> = try {
    val request = Request.Builder()
        .url("https://api.example/api/v1/posts/$postId/favorite/check")
        .get()
        .build()

    val response = client.newCall(request).execute()
    // A missing body becomes an empty string; on the 2xx path that fails decoding and lands in the
    // outer catch, and on the error path it ends at the status-code fallback.
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val apiResponse = json.decodeFromString(
            ApiResponse.serializer(FavoriteCheckResponse.serializer()), responseBody
        )
        if (apiResponse.success && apiResponse.data != null) {
            Result.success(apiResponse)
        } else {
            Result.failure(Exception(apiResponse.message))
        }
    } else {
        // The inner try keeps an error body that is not a valid envelope from turning into a
        // decoding exception, so the status-code message can still be built.
        val errorResponse = try {
            json.decodeFromString(
                ApiResponse.serializer(FavoriteCheckResponse.serializer().nullable), responseBody
            )
        } catch (_: Exception) { null }

        val errorMsg = errorResponse?.message
            ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
            ?: "检测失败: ${response.code}"
        Result.failure(Exception(errorMsg))
    }
} catch (e: Exception) {
    Result.failure(e)
}

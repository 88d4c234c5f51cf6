/*
 * Requests the favorite check for one post via GET and wraps the reply in a Result; network, parse
 * and deliberately thrown errors all end as Result.failure.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.FavoriteCheckResponse
import okhttp3.Request

internal suspend fun ApiService.checkFavoriteBody(postId: Int): Result<ApiResponse<FavoriteCheckResponse>> = try {
    val request = Request.Builder()
        .url("https://app-backend.example/api/v1/posts/$postId/favorite/check")
        .get()
        .build()

    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val result = json.decodeFromString<ApiResponse<FavoriteCheckResponse>>(responseBody)
        if (result.success && result.data != null) {
            Result.success(result)
        } else {
            throw Exception(result.message)
        }
    } else {
        // On a non-2xx reply the error body is parsed with nullable data, and its message, or else
        // its field errors joined with commas, becomes the exception text; an unparseable body
        // leaves only the status-code fallback.
        val errorResult = try {
            json.decodeFromString<ApiResponse<FavoriteCheckResponse?>>(responseBody)
        } catch (e: Exception) { null }
        throw Exception(errorResult?.message
            ?: errorResult?.errors?.values?.flatten()?.joinToString(", ")
            ?: "检测失败: ${response.code}")
    }
} catch (e: Exception) {
    Result.failure(e)
}

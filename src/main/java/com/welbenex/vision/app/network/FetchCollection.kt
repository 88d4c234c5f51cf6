/*
 * Loads one collection by id and returns it in a Result, turning HTTP errors and exceptions into
 * failures with a readable message.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Collection
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**  获取合集详情（GET）  */
internal suspend fun ApiService.fetchCollection(collectionId: Int): Result<ApiResponse<Collection>> = try {
    val request = Request.Builder()
        .url("https://api.example/api/v1/collections/$collectionId")
        .get()
        .build()

    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val apiResponse = json.decodeFromString(
            ApiResponse.serializer(Collection.serializer()), responseBody
        )
        if (apiResponse.success && apiResponse.data != null) {
            Result.success(apiResponse)
        } else {
            Result.failure(Exception(apiResponse.message))
        }
    } else {
        // The payload serializer is made nullable here so that an error envelope whose data is
        // null can still be decoded for its message and errors.
        val errorResponse = try {
            json.decodeFromString(
                ApiResponse.serializer(Collection.serializer().nullable), responseBody
            )
        } catch (_: Exception) { null }

        val errorMsg = errorResponse?.message
            ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
            ?: "获取合集失败: ${response.code}"
        Result.failure(Exception(errorMsg))
    }
} catch (e: Exception) {
    // Reached by exceptions thrown by execute and by decoding errors on a 2xx body; the caught
    // exception itself becomes the failure.
    Result.failure(e)
}

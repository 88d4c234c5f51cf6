/*
 * Loads one page of collections from the paginated endpoint on the IO dispatcher and returns a
 * Result, turning a non-2xx status, a body with success false, or any thrown exception into a
 * failure instead of letting it propagate.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun ApiService.getMyCollections(
    page: Int,
    perPage: Int
): Result<ApiResponse<PaginatedResponse<Collection>>> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://api.example/api/v1/collections?page=$page&per_page=$perPage")
            .get()
            .build()

        val response = client.newCall(request).execute()
        val bodyString = response.body?.string() ?: ""

        if (!response.isSuccessful) {
            val errorResponse = try {
                json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(Collection.serializer()).nullable),
                    bodyString
                )
            } catch (e: Exception) {
                null
            }
            val msg = errorResponse?.message
                ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取合集列表失败: ${response.code}"
            return@withContext Result.failure(Exception(msg))
        }

        val apiResponse = json.decodeFromString(
            ApiResponse.serializer(PaginatedResponse.serializer(Collection.serializer())),
            bodyString
        )
        // The body's success flag has the final say, so a 2xx reply with success false still fails
        // with the server's message.
        if (apiResponse.success) Result.success(apiResponse) else Result.failure(Exception(apiResponse.message))
    } catch (e: Exception) {
        Result.failure(e)
    }
}

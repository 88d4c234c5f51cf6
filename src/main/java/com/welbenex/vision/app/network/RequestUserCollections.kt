/*
 * Fetches one user's collections with a blocking GET on the IO dispatcher and returns a Result in
 * every case instead of throwing. A 2xx reply is decoded as an ApiResponse holding a Collection
 * list and still fails if its success flag is false. Any other status fails with a message taken
 * from the error body when that body parses.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Collection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 获取用户的合集列表。
 */
suspend fun ApiService.getUserCollections(userId: Int): Result<ApiResponse<List<Collection>>> {
    return withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://live.example/api/v1/users/$userId/collections")
                .get()
                .build()

            val response = client.newCall(request).execute()
            // A missing body becomes an empty string, which is not valid JSON, so a 2xx reply
            // without a body ends in the outer catch.
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val result = json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(Collection.serializer())),
                    responseBody
                )
                if (result.success) {
                    Result.success(result)
                } else {
                    Result.failure(Exception(result.message))
                }
            } else {
                val errorMsg = try {
                    // The data part is read as nullable so that an error body without a list still
                    // decodes.
                    val error = json.decodeFromString(
                        ApiResponse.serializer(ListSerializer(Collection.serializer()).nullable),
                        responseBody
                    )
                    error?.message
                        ?: error?.errors?.values?.flatten()?.joinToString(", ")
                        ?: "获取合集列表失败: ${response.code}"
                } catch (e: Exception) {
                    "获取合集列表失败: ${response.code}"
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

/*
 * Loads the collections owned by a user as a list. The blocking OkHttp call runs on the IO
 * dispatcher, and every outcome, thrown errors included, is reported as a Result.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Collection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun ApiService.getUserCollections(userId: Int): Result<ApiResponse<List<Collection>>> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://api.app.example/api/v1/users/$userId/collections")
            .get()
            .build()

        val response = client.newCall(request).execute()
        val bodyString = response.body?.string() ?: ""
        
        if (response.isSuccessful) {
            // Decoding uses a list serializer, so the payload's data must be a JSON array; a
            // decode error here falls to the outer catch and becomes a failure.
            val data = json.decodeFromString(ApiResponse.serializer(ListSerializer(Collection.serializer())), bodyString)
            if (data.success) {
                Result.success(data)
            } else {
                Result.failure(Exception(data.message))
            }
        } else {
            val errorBody = try {
                // Error bodies are parsed with a nullable data type, so a reply whose data is null
                // still yields its message and errors; an unparseable body just becomes null.
                json.decodeFromString(ApiResponse.serializer(ListSerializer(Collection.serializer()).nullable), bodyString)
            } catch (e: Exception) { null }
            
            val errorMessage = errorBody?.message 
                ?: errorBody?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取合集列表失败: ${response.code}"
            Result.failure(Exception(errorMessage))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

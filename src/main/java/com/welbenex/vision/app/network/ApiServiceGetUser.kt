/*
 * Fetches one user by id on the IO dispatcher and wraps every outcome in a Result, so callers
 * never see an exception thrown from here.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun ApiService.getUser(userId: Int): Result<ApiResponse<User>> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://api.app.example/api/v1/users/$userId")
            .get()
            .build()

        val response = client.newCall(request).execute()
        // A missing body is read as empty text instead of null; if decoding then fails on the
        // success path, the outer catch turns the error into a failure.
        val bodyString = response.body?.string() ?: ""
        
        if (response.isSuccessful) {
            val data = json.decodeFromString(ApiResponse.serializer(User.serializer()), bodyString)
            // A 2xx reply whose success flag is false still counts as a failure, and it carries
            // the server's message.
            if (data.success) {
                Result.success(data)
            } else {
                Result.failure(Exception(data.message))
            }
        } else {
            val errorBody = try {
                json.decodeFromString(ApiResponse.serializer(User.serializer().nullable), bodyString)
            } catch (e: Exception) { null }
            
            val errorMessage = errorBody?.message 
                ?: errorBody?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取用户信息失败: ${response.code}"
            Result.failure(Exception(errorMessage))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

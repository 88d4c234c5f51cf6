/*
 * Fetches one page of the accounts a user follows, using the same flow as the followers query: a
 * blocking call on the IO dispatcher, decoding into a paginated user list, and a Result for every
 * outcome.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun ApiService.getUserFollowings(userId: Int, page: Int, perPage: Int): Result<ApiResponse<PaginatedResponse<User>>> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://api.app.example/api/v1/users/$userId/followings?page=$page&per_page=$perPage")
            .get()
            .build()

        val response = client.newCall(request).execute()
        val bodyString = response.body?.string() ?: ""
        
        if (response.isSuccessful) {
            val data = json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(User.serializer())), bodyString)
            if (data.success) {
                // A success needs both a 2xx status and a true success flag, and the whole decoded
                // response envelope is returned, not only its data.
                Result.success(data)
            } else {
                Result.failure(Exception(data.message))
            }
        } else {
            val errorBody = try {
                json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(User.serializer()).nullable), bodyString)
            } catch (e: Exception) { null }
            
            val errorMessage = errorBody?.message 
                ?: errorBody?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取关注列表失败: ${response.code}"
            Result.failure(Exception(errorMessage))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

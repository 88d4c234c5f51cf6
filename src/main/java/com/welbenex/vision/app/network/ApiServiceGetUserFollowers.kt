/*
 * Requests one page of a user's followers, passing page and perPage into the query string
 * unchanged, and returns the decoded paginated body inside a Result. A non-2xx reply becomes a
 * failure whose message is taken from the error body where possible.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun ApiService.getUserFollowers(userId: Int, page: Int, perPage: Int): Result<ApiResponse<PaginatedResponse<User>>> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://api.app.example/api/v1/users/$userId/followers?page=$page&per_page=$perPage")
            .get()
            .build()

        val response = client.newCall(request).execute()
        val bodyString = response.body?.string() ?: ""
        
        if (response.isSuccessful) {
            val data = json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(User.serializer())), bodyString)
            if (data.success) {
                Result.success(data)
            } else {
                Result.failure(Exception(data.message))
            }
        } else {
            val errorBody = try {
                json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(User.serializer()).nullable), bodyString)
            } catch (e: Exception) { null }
            
            // The message is chosen in order: the body's message, else every field error joined
            // with ", ", else the fixed text plus the status code; e.g. errors {"page":["too
            // big"],"per_page":["max 50"]} with no message gives "too big, max 50".
            val errorMessage = errorBody?.message 
                ?: errorBody?.errors?.values?.flatten()?.joinToString(", ")
                ?: "获取粉丝列表失败: ${response.code}"
            Result.failure(Exception(errorMessage))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

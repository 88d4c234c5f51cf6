/*
 * Fetches a single post by id with a blocking OkHttp call on the IO dispatcher and turns every
 * outcome into a Result: a 2xx reply whose envelope reports success, an envelope-level failure, an
 * HTTP error with the best message available, or any thrown exception.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun getPost(service: ApiService, postId: Int, preload: Boolean): Result<ApiResponse<Post>> {
    return withContext(Dispatchers.IO) {
        try {
            // The only difference when preload is true is an extra preload=1 query parameter on
            // the same path.
            val urlPath = if (preload) {
                "https://api.sample-site.example/api/v1/posts/$postId?preload=1"
            } else {
                "https://api.sample-site.example/api/v1/posts/$postId"
            }
            val request = Request.Builder()
                .url(urlPath)
                .get()
                .build()

            val response = service.client.newCall(request).execute()
            // A missing body becomes an empty string; on a 2xx reply that fails decoding and
            // reaches the outer catch.
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val apiResponse = service.json.decodeFromString(ApiResponse.serializer(Post.serializer()), responseBody)
                if (apiResponse.success) {
                    Result.success(apiResponse)
                } else {
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                val apiError = try {
                    // Data is decoded as nullable so that an error body carrying null data still
                    // parses.
                    service.json.decodeFromString(ApiResponse.serializer(Post.serializer().nullable), responseBody)
                } catch (_: Exception) {
                    null
                }
                val errorMsg = apiError?.message
                    ?: apiError?.errors?.values?.flatten()?.joinToString(", ")
                    ?: "获取帖子详情失败: ${response.code}"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

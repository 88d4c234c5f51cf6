/*
 * Loads a single post by id and returns the decoded envelope wrapped in a Result. One synchronous
 * GET runs on the ApiService client, and its json decoder reads the reply. A 2xx with success true
 * is a success. A success false, a non-2xx status or any exception becomes a failure.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Post
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * GetPost：GET /api/v1/posts/{id}
 */
internal class GetPostRequest(
    private val preload: Boolean,
    private val postId: Int,
    private val service: ApiService
) {
    suspend operator fun invoke(): Result<ApiResponse<Post>> {
        return try {
            // With preload true the query gains preload=1, e.g. postId 7 gives posts/7?preload=1.
            // Otherwise it is posts/7.
            val url = if (preload) "https://api.app-service.example/api/v1/posts/$postId?preload=1" else "https://api.app-service.example/api/v1/posts/$postId"
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = service.client.newCall(request).execute()
            // A null body is treated as ""; on a 2xx that fails decoding and goes to the outer
            // catch.
            val bodyStr = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val result = service.json.decodeFromString<ApiResponse<Post>>(bodyStr)
                if (result.success) {
                    Result.success(result)
                } else {
                    Result.failure(Exception(result.message))
                }
            } else {
                val errorResult = try {
                    // Post is nullable here so error replies with null data can still be read.
                    service.json.decodeFromString(
                        ApiResponse.serializer(Post.serializer().nullable),
                        bodyStr
                    )
                } catch (e: Exception) {
                    null
                }
                // Uses the message, or else every error string joined, e.g. {id:[a]} gives "a". A
                // body that did not decode gives the status-code fallback.
                val message = errorResult?.let {
                    it.message ?: it.errors?.values?.flatten()?.joinToString(", ")
                } ?: "获取帖子详情失败: ${response.code}"
                Result.failure(Exception(message))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

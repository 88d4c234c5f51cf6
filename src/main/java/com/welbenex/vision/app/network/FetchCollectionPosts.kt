/*
 * Fetches one page of a collection's posts as a Result, turning network, HTTP and decode errors
 * into failures instead of throwing. The blocking call runs on the IO dispatcher, and the HTTP
 * status decides whether the body is decoded strictly as the payload or only searched for an error
 * message.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

internal suspend fun ApiService.getCollectionPosts(
    collectionId: Int,
    page: Int,
    perPage: Int,
): Result<ApiResponse<PaginatedResponse<Post>>> =
    withContext(Dispatchers.IO) {
        try {
            val url = "https://api.service.example/api/v1/collections/$collectionId/posts?page=$page&per_page=$perPage"
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            // The body is read once as text and used by both branches. A missing body becomes an
            // empty string, which fails to decode.
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                val parsed = json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer())), body)
                // A 2xx reply can still report failure in its envelope, and in that case the
                // envelope's message becomes the exception text.
                if (parsed.success) Result.success(parsed) else Result.failure(Exception(parsed.message))
            } else {
                // Error bodies may omit the payload, so parse them with a nullable one.
                val err = try {
                    json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer()).nullable), body)
                } catch (e: Exception) {
                    null
                }
                Result.failure(Exception(err?.message ?: err?.errors?.values?.flatten()?.joinToString(", ") ?: "获取合集帖子失败: ${response.code}"))
            }
        } catch (ex: Exception) {
            Result.failure(ex)
        }
    }

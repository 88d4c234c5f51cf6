/*
 * Fetches one page of the following feed and returns a Result instead of throwing. The request
 * runs on the IO dispatcher because execute blocks the thread. The status code routes the single
 * text body either to a strict payload decode or to a best-effort decode that only yields an error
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

internal suspend fun ApiService.getFollowingFeed(
    page: Int,
    perPage: Int,
): Result<ApiResponse<PaginatedResponse<Post>>> =
    withContext(Dispatchers.IO) {
        try {
            val url = "https://api.service.example/api/v1/feed/following?page=$page&per_page=$perPage"
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                // A 2xx reply is expected to carry the full paginated payload, so a missing or
                // malformed payload fails decoding and ends as a failure from the outer catch.
                val parsed = json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer())),
                    body,
                )
                if (parsed.success) Result.success(parsed) else Result.failure(Exception(parsed.message))
            } else {
                // Error bodies may omit the payload, so parse them with a nullable one.
                val err = try {
                    // This decode is wrapped in its own try, so a broken error body cannot hide
                    // the HTTP failure behind a parse exception.
                    json.decodeFromString(
                        ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer()).nullable),
                        body,
                    )
                } catch (e: Exception) {
                    null
                }
                // A 500 reply with no readable message or errors yields the fixed text followed by
                // 500.
                Result.failure(
                    Exception(
                        err?.message
                            ?: err?.errors?.values?.flatten()?.joinToString(", ")
                            ?: "获取关注流失败: ${response.code}",
                    ),
                )
            }
        } catch (e: Exception) {
            // This catches I/O errors from execute and decode errors from the success branch, and
            // returns them unchanged as failures.
            Result.failure(e)
        }
    }

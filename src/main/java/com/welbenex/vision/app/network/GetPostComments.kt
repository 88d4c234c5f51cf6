/*
 * Loads one page of a post's comments with a blocking GET on the IO dispatcher. The body is
 * decoded as an envelope around a paginated comment list. The envelope is returned only for a 2xx
 * reply whose success flag is true. A false flag, an HTTP error or a thrown exception each become
 * a failed Result.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun getPostComments(
    service: ApiService,
    postId: Int,
    page: Int,
    perPage: Int
): Result<ApiResponse<PaginatedResponse<Comment>>> {
    return withContext(Dispatchers.IO) {
        try {
            // The page and perPage values go into the query as given, with no range check.
            val url = "https://api.sample-site.example/api/v1/posts/$postId/comments?page=$page&per_page=$perPage"
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = service.client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val apiResponse =
                    service.json.decodeFromString(
                        ApiResponse.serializer(PaginatedResponse.serializer(Comment.serializer())),
                        responseBody
                    )
                if (apiResponse.success) {
                    Result.success(apiResponse)
                } else {
                    // A 2xx reply can still report failure inside its envelope, and its message
                    // becomes the exception text.
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                val apiError =
                    try {
                        service.json.decodeFromString(
                            ApiResponse.serializer(
                                PaginatedResponse.serializer(Comment.serializer()).nullable
                            ),
                            responseBody
                        )
                    } catch (_: Exception) {
                        null
                    }
                // Message order is the envelope message, else all field errors joined, else a
                // fixed text with the status code. For example, errors {title: [empty], body: [too
                // long]} gives "empty, too long".
                val errorMsg = apiError?.message
                    ?: apiError?.errors?.values?.flatten()?.joinToString(", ")
                    ?: "获取评论失败: ${response.code}"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Network errors from execute, and decoding errors on a 2xx reply, are returned
            // unchanged as the failure cause.
            Result.failure(e)
        }
    }
}

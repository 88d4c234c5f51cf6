/*
 * Loads one page of replies to a comment and wraps the decoded envelope in a Result, so callers
 * never get an exception from the request. The OkHttp call blocks, so it runs on the IO
 * dispatcher. Success needs both a 2xx status and a true success flag in the body.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

internal suspend fun ApiService.getCommentReplies(
    commentId: Int,
    page: Int,
    perPage: Int,
): Result<ApiResponse<PaginatedResponse<Comment>>> =
    withContext(Dispatchers.IO) {
        try {
            // Page and page size are sent as given with no range check, so it is up to the server
            // to reject bad values.
            val url = "https://api.service.example/api/v1/comments/$commentId/replies?page=$page&per_page=$perPage"
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                val parsed = json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(Comment.serializer())), body)
                if (parsed.success) Result.success(parsed) else Result.failure(Exception(parsed.message))
            } else {
                // Error bodies may omit the payload, so parse them with a nullable one.
                val err = try {
                    json.decodeFromString(ApiResponse.serializer(PaginatedResponse.serializer(Comment.serializer()).nullable), body)
                } catch (e: Exception) {
                    null
                }
                // The exception text is chosen in order: the envelope's message, then every field
                // error joined by commas (errors {page: [a], per_page: [b]} gives "a, b"), then
                // the fixed text with the status code, such as 404.
                Result.failure(Exception(err?.message ?: err?.errors?.values?.flatten()?.joinToString(", ") ?: "获取回复失败: ${response.code}"))
            }
        } catch (ex: Exception) {
            Result.failure(ex)
        }
    }

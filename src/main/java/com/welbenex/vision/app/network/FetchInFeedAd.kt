/*
 * Asks the server for the in-feed ad tied to a post and returns the decoded envelope in a Result.
 * The blocking call runs on the IO dispatcher. Non-2xx replies are decoded only to pull out a
 * message, and any failure along the way becomes a Result failure.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.InFeedAdPayload
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

internal suspend fun ApiService.getInFeedAd(postId: Int): Result<ApiResponse<InFeedAdPayload>> =
    withContext(Dispatchers.IO) {
        try {
            // The ad is looked up by post id in the path, so one call returns at most one ad
            // payload for that post.
            val url = "https://api.service.example/api/v1/posts/$postId/in-feed-ad"
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                val parsed = json.decodeFromString(ApiResponse.serializer(InFeedAdPayload.serializer()), body)
                if (parsed.success) Result.success(parsed) else Result.failure(Exception(parsed.message))
            } else {
                // Error bodies may not parse at all, so the whole response is nullable.
                val err = try {
                    json.decodeFromString(ApiResponse.serializer(InFeedAdPayload.serializer()).nullable, body)
                } catch (e: Exception) {
                    null
                }
                // The message comes from the envelope first, then from the field errors joined by
                // commas, and only then from the fixed text with the HTTP code, such as 403.
                Result.failure(Exception(err?.message ?: err?.errors?.values?.flatten()?.joinToString(", ") ?: "获取信息流广告失败: ${response.code}"))
            }
        } catch (ex: Exception) {
            Result.failure(ex)
        }
    }

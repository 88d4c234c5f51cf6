/*
 * Writes one user metadata key and value with a JSON PUT and wraps the reply in a Result. The
 * Result succeeds only when the reply is 2xx and its ApiResponse reports success. Otherwise the
 * failure carries the server's message, its joined field errors, or a fallback that includes the
 * status code.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.UserMetadataItem
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiService.updateUserMetadataAction(
    key: String,
    value: String,
): Result<ApiResponse<UserMetadataItem>> = try {
    // The key and value are sent unchanged; no check is made for an empty key.
    val body = json.encodeToString(
        ApiService.UpdateUserMetadataBody.serializer(),
        ApiService.UpdateUserMetadataBody(key, value)
    )
    val request = Request.Builder()
        .url("https://app.example/api/v1/user/metadata")
        .put(body.toRequestBody(jsonMediaType))
        .build()
    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""
    if (response.isSuccessful) {
        val parsed = json.decodeFromString(ApiResponse.serializer(UserMetadataItem.serializer()), responseBody)
        // A 2xx reply can still fail when its success flag is false.
        if (parsed.success) Result.success(parsed) else Result.failure(Exception(parsed.message))
    } else {
        // If neither a message nor field errors are given, the code-based fallback is used.
        Result.failure(Exception(errorMessage(responseBody, response.code, "更新用户元数据失败")))
    }
} catch (e: Exception) {
    // Any exception, including decode errors on a 2xx reply, becomes a failed Result instead of
    // escaping.
    Result.failure(e)
}

/*
 * Sends the profile fields as a JSON PUT and turns the reply into a Result. The Result succeeds
 * only for a 2xx reply whose parsed ApiResponse has success true. Every other outcome becomes a
 * failure carrying the best message available.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.User
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiService.updateProfileAction(
    nickname: String?,
    bio: String?,
    gender: String?,
    birthday: String?,
    avatar: String?,
    cover: String?,
): Result<ApiResponse<User>> = try {
    // Null arguments go straight into UpdateProfileBody, and the json configuration decides how
    // they are encoded.
    val body = json.encodeToString(
        ApiService.UpdateProfileBody.serializer(),
        ApiService.UpdateProfileBody(nickname, bio, gender, birthday, avatar, cover)
    )
    val request = Request.Builder()
        .url("https://app.example/api/v1/user")
        .put(body.toRequestBody(jsonMediaType))
        .build()
    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""
    if (response.isSuccessful) {
        val parsed = json.decodeFromString(ApiResponse.serializer(User.serializer()), responseBody)
        // A 2xx reply that reports success false still becomes a failure, using the server's
        // message.
        if (parsed.success) Result.success(parsed) else Result.failure(Exception(parsed.message))
    } else {
        // The message is used first; otherwise all field errors are joined, so {"nickname":["too
        // long"]} gives "too long".
        Result.failure(Exception(errorMessage(responseBody, response.code, "更新资料失败")))
    }
} catch (e: Exception) {
    // Network and parsing exceptions, including those from the success branch, are returned rather
    // than thrown.
    Result.failure(e)
}

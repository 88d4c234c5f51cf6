/*
 * Sends the user's full profile as a PUT and returns the decoded response envelope containing the
 * updated User. The six arguments are serialized through UpdateProfileBody, so every call sends
 * all of them. A successful status with success true yields the whole envelope. Otherwise, the
 * error text comes from the envelope's message, its flattened errors, or the status code, and any
 * thrown exception becomes a failure.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 更新资料
 * PUT /user
 * body JSON: nickname, bio, gender, birthday, avatar, cover
 */
suspend fun ApiService.updateProfile(
    nickname: String,
    bio: String,
    gender: String,
    birthday: String,
    avatar: String,
    cover: String
): Result<ApiResponse<User>> = withContext(Dispatchers.IO) {
    try {
        val body = ApiService.UpdateProfileBody(
            nickname = nickname,
            bio = bio,
            gender = gender,
            birthday = birthday,
            avatar = avatar,
            cover = cover
        )
        // Empty strings are serialized as given, so a field cannot be left out of the request.
        val bodyJson = json.encodeToString(body)
        val requestBody = bodyJson.toRequestBody(jsonMediaType)

        val request = Request.Builder()
            .url("https://api.backend.example/api/v1/user")
            .put(requestBody)
            .build()

        val response = client.newCall(request).execute()
        // A missing body becomes an empty string, which makes the decode below throw.
        val responseBody = response.body?.string() ?: ""

        if (response.isSuccessful) {
            // A decode error on a successful status is caught by the outer catch.
            val result = json.decodeFromString<ApiResponse<User>>(responseBody)
            if (result.success) {
                Result.success(result)
            } else {
                Result.failure(Exception(result.message))
            }
        } else {
            // 尝试解析 ApiResponse（含 errors），否则以状态码作为错误提示
            val errorResponse = try {
                json.decodeFromString<ApiResponse<User?>>(responseBody)
            } catch (_: Exception) {
                null
            }
            // Any non-null message wins even when blank, and errors are joined only when message
            // is null; for example, errors {"nickname":["too long"]} give "too long".
            val errorMsg = errorResponse?.message
                ?: errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                ?: "更新资料失败: ${response.code}"
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        // Network errors such as timeouts, and decode errors, arrive here unchanged.
        Result.failure(e)
    }
}

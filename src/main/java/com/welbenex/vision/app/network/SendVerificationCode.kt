/*
 * Sends a phone number to the backend to request a verification code and maps the reply to a
 * Result on the IO dispatcher. The call succeeds only when the HTTP status is successful and the
 * decoded envelope's success flag is true. On an error status, the message is taken from the
 * envelope, then from its flattened errors map, then from an ErrorResponse decode, and finally
 * from the status code.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 发送验证码
 * POST /auth/send-verification-code
 * body: {"phone": "..."}
 */
suspend fun ApiService.sendVerificationCode(phone: String): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        // 手机号作为 JSON 字符串写入，保证引号等字符被正确转义
        val bodyJson = """{"phone":${JsonPrimitive(phone)}}"""
        val body = bodyJson.toRequestBody(jsonMediaType)

        val request = Request.Builder()
            .url("https://api.backend.example/api/v1/auth/send-verification-code")
            .post(body)
            .build()

        val response = client.newCall(request).execute()
        // A missing body becomes an empty string, which fails to decode below.
        val responseBody = response.body?.string() ?: ""

        if (response.isSuccessful) {
            // A successful status with a body that is not envelope JSON throws here, and the outer
            // catch returns it as a failure.
            val result = json.decodeFromString<ApiResponse<Unit>>(responseBody)
            if (result.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(result.message))
            }
        } else {
            // 尝试解析错误响应体中的 message 或 errors
            val errorMessage = try {
                val er = json.decodeFromString<ApiResponse<Unit?>>(responseBody)
                // A blank message falls through to the errors map, so errors
                // {"phone":["required","invalid"]} give "required, invalid".
                er.message.takeIf { it.isNotBlank() }
                    ?: er.errors?.values?.flatten()?.joinToString(", ")
            } catch (_: Exception) {
                // Tried only when the envelope decode throws; if that decode succeeds but yields
                // no text, the status-code message is used.
                try {
                    val er = json.decodeFromString<ApiService.ErrorResponse>(responseBody)
                    er.message?.takeIf { it.isNotBlank() }
                        ?: er.errors?.values?.flatten()?.joinToString(", ")
                } catch (_: Exception) {
                    null
                }
            } ?: "发送验证码失败: ${response.code}"
            Result.failure(Exception(errorMessage))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/*
 * Posts a phone number as JSON and reduces a 2xx reply to its exists flag; every error path,
 * including a body that fails to parse, returns Result.failure.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.CheckPhoneResponse
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiService.checkPhoneBody(phone: String): Result<Boolean> = try {
    // JsonObject serializes the phone as a quoted, escaped JSON string.
    val requestBody = JsonObject(mapOf("phone" to JsonPrimitive(phone)))
        .toString().toRequestBody(jsonMediaType)

    val request = Request.Builder()
        .url("https://app-backend.example/api/v1/auth/check-phone")
        .post(requestBody)
        .build()

    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val result = json.decodeFromString<CheckPhoneResponse>(responseBody)
        Result.success(result.exists)
    } else {
        val error = try {
            val errResp = json.decodeFromString<ApiService.ErrorResponse>(responseBody)
            // A blank message falls through to comma-joined field errors; if neither exists or
            // parsing fails, the status-code message is used.
            errResp.message?.takeIf { it.isNotBlank() }
                ?: errResp.errors?.values?.flatten()?.joinToString(", ")
        } catch (e: Exception) { null }
        throw Exception(error ?: "检查手机号失败: ${response.code}")
    }
} catch (e: Exception) {
    Result.failure(e)
}

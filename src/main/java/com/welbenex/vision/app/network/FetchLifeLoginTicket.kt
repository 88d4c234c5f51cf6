/*
 * Requests a login ticket for one product and returns it only when it holds a usable url,
 * otherwise a failure with the server's message or a status-code fallback.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.LifeLoginTicket
import kotlinx.serialization.builtins.nullable
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiService.fetchLifeLoginTicket(productId: Int): Result<ApiResponse<LifeLoginTicket>> = try {
    // The JSON is built by string interpolation; productId is an Int, so 42 yields
    // {"product_id":42} with no quoting needed.
    val body = """{"product_id":$productId}""".toRequestBody(jsonMediaType)
    val request = Request.Builder()
        .url("https://api.example/api/v1/life/login-ticket")
        .post(body)
        .build()
    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val apiResponse = json.decodeFromString(
            ApiResponse.serializer(LifeLoginTicket.serializer()), responseBody
        )
        // Success also requires a non-blank url inside data; a null data, a null url or a url of
        // only spaces becomes a failure carrying the envelope message.
        if (apiResponse.success && !apiResponse.data?.url.isNullOrBlank()) {
            Result.success(apiResponse)
        } else {
            Result.failure(Exception(apiResponse.message))
        }
    } else {
        val errorResponse = try {
            json.decodeFromString(
                ApiResponse.serializer(LifeLoginTicket.serializer().nullable),
                responseBody
            )
        } catch (_: Exception) { null }

        // Only the envelope message is read on this path; field errors are not consulted before
        // falling back to the fixed text with the status code.
        val errorMsg = errorResponse?.message ?: "获取云选登录地址失败: ${response.code}"
        Result.failure(Exception(errorMsg))
    }
} catch (e: Exception) {
    Result.failure(e)
}

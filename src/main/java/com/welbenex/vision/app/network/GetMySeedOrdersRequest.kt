/*
 * Fetches one page of the current user's seed orders, filtered by role, and wraps the outcome in a
 * Result. Invoking the instance runs one blocking GET on the ApiService client and decodes the
 * body with that service's json. Only a 2xx reply whose envelope has success true becomes a
 * success. A false flag, a non-2xx status or any thrown exception, such as a network or decoding
 * error, becomes a failure.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.SeedOrderResponse
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 我的订单 API，按 role 查询当前用户的订单
 */
internal class GetMySeedOrdersRequest(
    private val page: Int,
    private val perPage: Int,
    private val role: String,
    private val service: ApiService
) {
    /**
     * Page, per_page and role go into the query exactly as given.
     */
    suspend operator fun invoke(): Result<ApiResponse<PaginatedResponse<SeedOrderResponse>>> {
        return try {
            val request = Request.Builder()
                .url("https://api.app-service.example/api/v1/seed-orders?page=$page&per_page=$perPage&role=$role")
                .get()
                .build()

            val response = service.client.newCall(request).execute()
            // A missing body is read as an empty string. On a 2xx that cannot decode, so the outer
            // catch returns the failure.
            val bodyStr = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val result = service.json.decodeFromString<ApiResponse<PaginatedResponse<SeedOrderResponse>>>(bodyStr)
                if (result.success) {
                    Result.success(result)
                } else {
                    Result.failure(Exception(result.message))
                }
            } else {
                // Error bodies are decoded with nullable data, so an envelope whose data is null
                // still parses.
                val serializer = ApiResponse.serializer(
                    PaginatedResponse.serializer(SeedOrderResponse.serializer()).nullable
                )
                val errorResult = try {
                    service.json.decodeFromString(serializer, bodyStr)
                } catch (e: Exception) {
                    null
                }
                // Prefers the server message, then all error-field texts joined, e.g. errors
                // {page:[a,b]} gives "a, b". If decoding failed, it uses the fallback text with
                // the status code, e.g. 500.
                val message = errorResult?.let { it.message ?: it.errors?.values?.flatten()?.joinToString(", ") } ?: "获取我的订单失败: ${response.code}"
                Result.failure(Exception(message))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

/*
 * Requests one page of notifications, optionally narrowed to one type, and returns the parsed
 * envelope inside a Result. The query string is assembled first, then a single synchronous GET
 * goes through the ApiService client and its json decoder. A success needs both a 2xx status and
 * success true in the body. Other replies are mapped to a failure whose message comes from the
 * body or the status code, and thrown exceptions are returned as failures.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Notification
import com.welbenex.vision.app.data.model.PaginatedResponse
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 获取通知列表请求
 */
internal class GetNotificationsRequest(
    private val page: Int,
    private val perPage: Int,
    private val type: String?,
    private val service: ApiService
) {
    suspend operator fun invoke(): Result<ApiResponse<PaginatedResponse<Notification>>> {
        return try {
            val urlBuilder = StringBuilder("https://api.app-service.example/api/v1/notifications?page=$page&per_page=$perPage")
            // Both null and "" leave out the type parameter. For example, page 2, per_page 20 and
            // a null type give only page=2&per_page=20.
            if (!type.isNullOrEmpty()) {
                urlBuilder.append("&type=$type")
            }

            val request = Request.Builder()
                .url(urlBuilder.toString())
                .get()
                .build()

            val response = service.client.newCall(request).execute()
            // An absent body becomes "". A 2xx then throws while decoding and lands in the outer
            // catch.
            val bodyStr = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val result = service.json.decodeFromString<ApiResponse<PaginatedResponse<Notification>>>(bodyStr)
                if (result.success) {
                    Result.success(result)
                } else {
                    Result.failure(Exception(result.message))
                }
            } else {
                // Nullable data lets error envelopes with null data still decode.
                val serializer = ApiResponse.serializer(PaginatedResponse.serializer(Notification.serializer()).nullable)
                val errorResult = try {
                    service.json.decodeFromString(serializer, bodyStr)
                } catch (e: Exception) {
                    null
                }
                // Order is message, then all error values joined with ", ", then the status
                // fallback used when decoding failed.
                val message = errorResult?.let { it.message ?: it.errors?.values?.flatten()?.joinToString(", ") } ?: "获取通知失败: ${response.code}"
                Result.failure(Exception(message))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

/*
 * Loads one page of the current user's shopping applications and reports the outcome as a Result.
 * The call builds a GET with paging parameters, runs it synchronously through the shared
 * ApiService client, and decodes with its json. Only a 2xx whose envelope reports success true is
 * a success. Everything else, including exceptions, becomes a failure carrying a message.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.ShoppingApplicationResponse
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 获取当前用户的种草申请列表
 */
internal class GetMyShoppingApplicationsRequest(
    private val page: Int,
    private val perPage: Int,
    private val service: ApiService
) {
    suspend operator fun invoke(): Result<ApiResponse<PaginatedResponse<ShoppingApplicationResponse>>> {
        return try {
            val request = Request.Builder()
                .url("https://api.app-service.example/api/v1/shopping-applications?page=$page&per_page=$perPage")
                .get()
                .build()

            val response = service.client.newCall(request).execute()
            // A null body turns into an empty string. A 2xx with it fails decoding and is caught
            // below.
            val bodyStr = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val result = service.json.decodeFromString<ApiResponse<PaginatedResponse<ShoppingApplicationResponse>>>(bodyStr)
                if (result.success) {
                    Result.success(result)
                } else {
                    // The exception's message is null when the envelope carries no message.
                    Result.failure(Exception(result.message))
                }
            } else {
                // Data is made nullable so error envelopes with null data still decode.
                val serializer = ApiResponse.serializer(
                    PaginatedResponse.serializer(ShoppingApplicationResponse.serializer()).nullable
                )
                val errorResult = try {
                    service.json.decodeFromString(serializer, bodyStr)
                } catch (e: Exception) {
                    null
                }
                // Tries the message first, then the flattened error lists, e.g.
                // {per_page:[x],page:[y]} gives "x, y". If the body did not parse, it falls back
                // to the status code, e.g. ": 404".
                val message = errorResult?.let { it.message ?: it.errors?.values?.flatten()?.joinToString(", ") } ?: "获取我的种草失败: ${response.code}"
                Result.failure(Exception(message))
            }
        } catch (e: Exception) {
            // Covers network errors and decoding errors on the 2xx path.
            Result.failure(e)
        }
    }
}

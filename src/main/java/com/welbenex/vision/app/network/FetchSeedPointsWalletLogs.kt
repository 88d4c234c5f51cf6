/*
 * Fetches one page of seed-points wallet log entries as a suspend extension on ApiService, using
 * its shared client and json members. Every outcome becomes a Result: a 2xx status whose envelope
 * has success=true yields the decoded response, while a false flag, a non-2xx status or a thrown
 * exception becomes a failure.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.SeedPointsWalletLogResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 获取动账记录
 * GET /api/v1/seed-points-wallet/logs
 */
internal suspend fun ApiService.getSeedPointsWalletLogs(page: Int, perPage: Int): Result<ApiResponse<PaginatedResponse<SeedPointsWalletLogResponse>>> {
    // Dispatchers.IO keeps the blocking execute() call off the caller's thread.
    return withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://api.service.example/api/v1/seed-points-wallet/logs?page=$page&per_page=$perPage")
                .get()
                .build()
            val response = client.newCall(request).execute()
            // A missing body becomes an empty string. On the success path that fails to decode and
            // reaches the outer catch; on the error path it falls through to the code-based
            // fallback message.
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val apiResponse = json.decodeFromString(
                    ApiResponse.serializer(PaginatedResponse.serializer(SeedPointsWalletLogResponse.serializer())),
                    responseBody
                )
                if (apiResponse.success) {
                    Result.success(apiResponse)
                } else {
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                val errorResponse = try {
                    json.decodeFromString(
                        ApiResponse.serializer(PaginatedResponse.serializer(SeedPointsWalletLogResponse.serializer()).nullable),
                        responseBody
                    )
                } catch (_: Exception) { null }
                val errorMessage = errorResponse?.let { it.message ?: it.errors?.values?.flatten()?.joinToString(", ") }
                    ?: "获取动账记录失败: ${response.code}"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

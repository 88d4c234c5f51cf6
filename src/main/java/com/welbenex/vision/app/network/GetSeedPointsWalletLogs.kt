/*
 * Fetches one page of seed-points wallet log entries and wraps the outcome in a Result. A blocking
 * OkHttp call runs on the IO dispatcher, and the body is decoded as an envelope around a paginated
 * SeedPointsWalletLogResponse list. That envelope is accepted only when the status is 2xx and its
 * success flag is true.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.SeedPointsWalletLogResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun getSeedPointsWalletLogs(
    service: ApiService,
    page: Int,
    perPage: Int
): Result<ApiResponse<PaginatedResponse<SeedPointsWalletLogResponse>>> {
    return withContext(Dispatchers.IO) {
        try {
            // The request carries only page and per_page, so nothing here picks which wallet is
            // read.
            val request = Request.Builder()
                .url("https://api.sample-site.example/api/v1/seed-points-wallet/logs?page=$page&per_page=$perPage")
                .get()
                .build()

            val response = service.client.newCall(request).execute()
            // On a 2xx reply, an absent body becomes an empty string that fails decoding, and the
            // outer catch returns that error.
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val apiResponse =
                    service.json.decodeFromString(
                        ApiResponse.serializer(
                            PaginatedResponse.serializer(SeedPointsWalletLogResponse.serializer()),
                        ),
                        responseBody,
                    )
                if (apiResponse.success) {
                    Result.success(apiResponse)
                } else {
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                val apiError =
                    try {
                        service.json.decodeFromString(
                            ApiResponse.serializer(
                                PaginatedResponse.serializer(SeedPointsWalletLogResponse.serializer()).nullable,
                            ),
                            responseBody,
                        )
                    } catch (_: Exception) {
                        // A parse failure of an error body is swallowed so that the status-code
                        // fallback message can still be built.
                        null
                    }
                val errorMsg = apiError?.message
                    ?: apiError?.errors?.values?.flatten()?.joinToString(", ")
                    ?: "获取动账记录失败: ${response.code}"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // IO errors from execute, and decoding errors on a 2xx reply, are returned unchanged
            // as the failure cause.
            Result.failure(e)
        }
    }
}

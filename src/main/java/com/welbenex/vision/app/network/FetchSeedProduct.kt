/*
 * Loads the detail of one seed product by its id through ApiService's client and json. The Result
 * succeeds only when the HTTP status is 2xx and the decoded envelope reports success. Decoding
 * errors, I/O errors and server-side rejections all surface as Result.failure rather than being
 * thrown.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.SeedProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 获取好物详情
 * GET /api/v1/seed-products/{id}
 */
internal suspend fun ApiService.getSeedProduct(productId: Int): Result<ApiResponse<SeedProduct>> {
    return withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://api.service.example/api/v1/seed-products/$productId")
                .get()
                .build()
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val apiResponse = json.decodeFromString(ApiResponse.serializer(SeedProduct.serializer()), responseBody)
                if (apiResponse.success) {
                    Result.success(apiResponse)
                } else {
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                val errorResponse = try {
                    // Error bodies are decoded with a nullable data serializer, so a body whose
                    // data is null still parses. If even that fails, errorResponse is null and the
                    // fallback message is used.
                    json.decodeFromString(ApiResponse.serializer(SeedProduct.serializer().nullable), responseBody)
                } catch (_: Exception) { null }
                val errorMessage = errorResponse?.let { it.message ?: it.errors?.values?.flatten()?.joinToString(", ") }
                    ?: "获取好物详情失败: ${response.code}"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

/*
 * Requests temporary STS upload credentials for the given upload type, following the same request,
 * decode and error-mapping flow as the other ApiService fetchers. The caller receives the
 * credentials inside a successful Result, or a failure carrying the server's message or the HTTP
 * status code.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.StsCredentials
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

/**
 * 获取 STS 临时凭证
 * GET /api/v1/upload/sts-credentials?type=xxx
 */
internal suspend fun ApiService.getStsCredentials(type: String): Result<ApiResponse<StsCredentials>> {
    return withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://api.service.example/api/v1/upload/sts-credentials?type=$type")
                .get()
                .build()
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val apiResponse = json.decodeFromString(ApiResponse.serializer(StsCredentials.serializer()), responseBody)
                if (apiResponse.success) {
                    Result.success(apiResponse)
                } else {
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                val errorResponse = try {
                    json.decodeFromString(ApiResponse.serializer(StsCredentials.serializer().nullable), responseBody)
                } catch (_: Exception) { null }
                // The message takes precedence over errors. Only when the message is null are all
                // field error lists flattened and joined, so errors {type: [a], file: [b, c]} give
                // "a, b, c". With no parsable body, a 403 gives the fallback text ending in ":
                // 403".
                val errorMessage = errorResponse?.let { it.message ?: it.errors?.values?.flatten()?.joinToString(", ") }
                    ?: "获取上传凭证失败: ${response.code}"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

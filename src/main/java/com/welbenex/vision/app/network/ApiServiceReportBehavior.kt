/*
 * Posts one user-behaviour event, built from an action, a subject type, an optional subject id and
 * string properties, and yields a Result of Unit from the HTTP status alone. The whole body runs
 * on the IO dispatcher, so exceptions from serialisation or the network become failures instead of
 * propagating to the caller.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// 上报用户行为
internal suspend fun ApiService.reportBehavior(action: String, subjectType: String, subjectId: Int?, properties: Map<String, String>) = withContext(Dispatchers.IO) {
        try {
            val body = ApiService.ReportBehaviorBody(action, subjectType, subjectId, properties)
            val jsonBody = json.encodeToString(body)
            val request = Request.Builder()
                .url("https://api.service-host.example/api/v1/user/behavior")
                .post(jsonBody.toRequestBody(jsonMediaType))
                .build()
            val response = client.newCall(request).execute()
            // Only the HTTP status is checked; the response body is not parsed, and the
            // response is closed once the status has been read.
            response.use {
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    // The failure message carries only the status code, for example "report
                    // behavior failed: 429".
                    Result.failure(Exception("report behavior failed: ${response.code}"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
}

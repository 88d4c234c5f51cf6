/*
 * Lists posts a page at a time with optional filters, building the query string by hand before one
 * blocking GET on the IO dispatcher. The reply is decoded as an envelope around a paginated post
 * list. It is then mapped to a Result like the other fetchers, so success means a 2xx reply whose
 * envelope says so and anything else is a failure carrying a message or the thrown exception.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.Post
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

suspend fun getPosts(
    service: ApiService,
    page: Int,
    perPage: Int,
    tag: String?,
    userId: Int?,
    q: String?
): Result<ApiResponse<PaginatedResponse<Post>>> {
    return withContext(Dispatchers.IO) {
        try {
            // The base URL always carries page and per_page, so each optional filter below can
            // start with '&'.
            val urlBuilder = StringBuilder("https://api.sample-site.example/api/v1/posts?page=$page&per_page=$perPage")
            // tag is encoded like q, so a tag holding '&', '#' or spaces stays within its own
            // parameter.
            tag?.let { urlBuilder.append("&tag=${URLEncoder.encode(it, "UTF-8")}") }
            // userId is an Int, so it needs no encoding. A null userId or tag simply leaves that
            // parameter out.
            userId?.let { urlBuilder.append("&user_id=$it") }
            // A null, empty or whitespace-only q adds nothing; for example, "  " is skipped.
            // URLEncoder turns "a b&c" into "a+b%26c".
            if (!q.isNullOrBlank()) {
                // 简单编码，避免特殊字符问题
                val encoded = URLEncoder.encode(q, "UTF-8")
                urlBuilder.append("&q=$encoded")
            }

            val request = Request.Builder()
                .url(urlBuilder.toString())
                .get()
                .build()

            val response = service.client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val apiResponse =
                    service.json.decodeFromString(
                        ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer())),
                        responseBody
                    )
                if (apiResponse.success) {
                    Result.success(apiResponse)
                } else {
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                val apiError =
                    try {
                        // Decoding data as nullable lets an error envelope with null data parse. A
                        // body that still fails becomes null here instead of reaching the outer
                        // catch, so the fallback message applies.
                        service.json.decodeFromString(
                            ApiResponse.serializer(PaginatedResponse.serializer(Post.serializer()).nullable),
                            responseBody
                        )
                    } catch (_: Exception) {
                        null
                    }
                val errorMsg = apiError?.message
                    ?: apiError?.errors?.values?.flatten()?.joinToString(", ")
                    ?: "获取帖子失败: ${response.code}"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

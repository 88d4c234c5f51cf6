/*
 * Loads AI history messages for one conversation, sending limit as a query parameter, and returns
 * just the message list.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.model.ApiResponse
import java.net.URLEncoder
import okhttp3.Request

internal suspend fun ApiService.getAiMessagesBody(conversationId: String, limit: Int): Result<List<AiHistoryMessage>> = try {
    // Only conversationId is URL-encoded, since limit is an Int and cannot hold reserved
    // characters.
    val url = "https://app-backend.example/api/v1/ai/messages?conversation_id=${URLEncoder.encode(conversationId, "UTF-8")}&limit=$limit"

    val request = Request.Builder()
        .url(url)
        .get()
        .build()

    val response = client.newCall(request).execute()
    val responseBody = response.body?.string() ?: ""

    if (response.isSuccessful) {
        val result = json.decodeFromString<ApiResponse<AiMessagesResponse>>(responseBody)
        // Null outer or inner data yields an empty list; a non-2xx reply fails without reading the
        // error body.
        Result.success<List<AiHistoryMessage>>(result.data?.data ?: emptyList<AiHistoryMessage>())
    } else {
        Result.failure<List<AiHistoryMessage>>(
            Exception("获取历史消息失败: ${response.code}")
        )
    }
} catch (e: Exception) {
    Result.failure(e)
}

/*
 * Runs an OkHttp call on the current thread and reads its server-sent-event lines. Each data
 * payload is parsed into an AiSseEvent and pushed into the producer channel with trySend. HTTP and
 * connection failures become a single error event. The channel is closed on every exit path.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Call

internal suspend fun ProducerScope<AiSseEvent>.streamAiChatEvents(call: Call, service: ApiService) {
    try {
        call.execute().use { resp ->
            if (!resp.isSuccessful) {
                // A non-2xx status sends one error event with the code, and then the finally block
                // closes the channel.
                trySend(AiSseEvent("error", null, null, null, "请求失败: ${resp.code}"))
                return
            }
            // A missing body ends the stream quietly, with no event sent.
            val source = resp.body?.source() ?: return
            // Reads the SSE stream line by line while the reading coroutine is still active
            while (currentCoroutineContext().isActive && !source.exhausted()) {
                val line = source.readUtf8Line() ?: break
                // Only data lines are used; every other line, including blank separators, is
                // skipped.
                if (!line.startsWith("data: ")) continue
                val data = line.removePrefix("data: ").trim()
                if (data.isBlank()) continue
                try {
                    val json = service.json
                    // Missing keys become null, and a malformed payload throws, so the empty catch
                    // below drops just that line.
                    val obj = json.decodeFromString(JsonObject.serializer(), data)
                    val event = obj["event"]?.jsonPrimitive?.content
                    val answer = obj["answer"]?.jsonPrimitive?.content
                    val convId = obj["conversation_id"]?.jsonPrimitive?.content
                    val msgId = obj["message_id"]?.jsonPrimitive?.content
                    val msg = obj["message"]?.jsonPrimitive?.content
                    trySend(AiSseEvent(event, answer, convId, msgId, msg))
                } catch (_: Exception) { }
            }
        }
    } catch (e: Exception) {
        // Nothing is sent once the coroutine is cancelled, so a collector that stopped listening
        // gets no extra error.
        if (currentCoroutineContext().isActive) trySend(AiSseEvent("error", null, null, null, e.message ?: "连接失败"))
    } finally {
        // Closing in finally ends the consumer's stream after early returns, errors and normal
        // completion alike.
        close()
    }
}

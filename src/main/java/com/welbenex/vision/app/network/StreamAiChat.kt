/*
 * Runs an SSE call to completion and forwards each parsed event to a producer channel. The
 * blocking execute and line reads run on the caller's dispatcher, because nothing here switches
 * context. Every non-blank data line is decoded as a JSON object whose known keys fill an
 * AiSseEvent. Failures are sent as an "error" event, and the channel is closed on every exit path.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Call

/**
 * AI 对话流式请求（SSE）
 * @param call 要执行的 OkHttp Call
 * @param producer 接收解析后的 AiSseEvent
 * @param scope 用于判断协程是否仍处于活动状态
 */
suspend fun ApiService.streamAiChat(
    call: Call,
    producer: ProducerScope<AiSseEvent>,
    scope: CoroutineScope
) {
    try {
        call.execute().use { response ->
            if (!response.isSuccessful) {
                // trySend does not suspend, so the event is dropped if the channel is full or
                // closed.
                producer.trySend(AiSseEvent("error", null, null, null, "请求失败: ${response.code}"))
                return
            }

            // With no body, it returns without sending an event, and finally still closes the
            // channel.
            val source = response.body?.source() ?: return

            // Cancellation is checked only between lines, so a blocked read delays the stop until
            // it returns.
            while (scope.isActive && !source.exhausted()) {
                val line = source.readUtf8Line() ?: break
                // Event, id and comment lines, as well as blank separators, are skipped.
                if (!line.startsWith("data: ")) continue

                val data = line.removePrefix("data: ").trim()
                if (data.isBlank()) continue

                try {
                    // Absent keys become null, so {"event":"message","answer":"Hi"} fills only
                    // event and answer; a non-primitive value throws and the line is skipped.
                    val obj = json.decodeFromString<JsonObject>(data)
                    producer.trySend(
                        AiSseEvent(
                            event = obj["event"]?.jsonPrimitive?.content,
                            answer = obj["answer"]?.jsonPrimitive?.content,
                            conversationId = obj["conversation_id"]?.jsonPrimitive?.content,
                            messageId = obj["message_id"]?.jsonPrimitive?.content,
                            errorMessage = obj["message"]?.jsonPrimitive?.content
                        )
                    )
                } catch (_: Exception) {
                    // 解析失败跳过
                }
            }
        }
    } catch (e: Exception) {
        // A failure raised after the scope stopped being active is not reported.
        if (scope.isActive) {
            producer.trySend(
                AiSseEvent("error", null, null, null, e.message ?: "连接失败")
            )
        }
    } finally {
        // Closing here lets the consumer's collection finish even after early returns.
        producer.channel.close()
    }
}

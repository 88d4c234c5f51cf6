/*
 * Builds each list key by passing an index and its item to key.
 */
package com.welbenex.vision.app.ui.aichat

internal class AiChatItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}

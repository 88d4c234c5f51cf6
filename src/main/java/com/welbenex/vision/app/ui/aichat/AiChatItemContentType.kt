/*
 * Gives every index of the item list a null content type.
 */
package com.welbenex.vision.app.ui.aichat

internal class AiChatItemContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here.
        items[index]
        return null
    }
}

/*
 * Requests speech for a chat message from the view model, passing its id and text; messages whose
 * messageId is null are skipped silently.
 */
package com.welbenex.vision.app.ui.aichat

import com.welbenex.vision.app.ui.aichat.model.AiChatMessage

internal class TtsRequestAction(private val aiViewModel: AiChatViewModel) :
        (AiChatMessage) -> Unit {
    override fun invoke(msg: AiChatMessage) {
        if (msg.messageId != null) {
            aiViewModel.requestTts(msg.messageId, msg.content)
        }
    }
}

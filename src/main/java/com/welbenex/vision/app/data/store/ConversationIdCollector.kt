package com.welbenex.vision.app.data.store

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Maps each preferences snapshot to its stored conversation id. */
class ConversationIdCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Emits null when no id is stored, so collectors see the cleared state.
        collector.emit(value[AiConversationStore.conversationIdKey])
    }
}

package com.welbenex.vision.app.data.store

import androidx.datastore.preferences.core.MutablePreferences

/** Stores the given conversation id. */
internal fun saveConversationIdEdit(id: String): suspend (MutablePreferences) -> Unit =
    { prefs ->
        prefs[AiConversationStore.conversationIdKey] = id
    }

package com.welbenex.vision.app.data.store

import androidx.datastore.preferences.core.MutablePreferences

/** Removes the saved conversation id. */
internal val clearConversationIdEdit: suspend (MutablePreferences) -> Unit = { prefs ->
    prefs.remove(AiConversationStore.conversationIdKey)
}

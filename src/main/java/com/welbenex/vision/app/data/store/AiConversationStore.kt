/*
 * Persists one conversation id in a Preferences DataStore that initialize must bind first; until
 * then, reads return null and saves and clears are silently skipped.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

object AiConversationStore {
    /**
     * Volatile so the unlocked null check in initialize sees a store written by another thread.
     */
    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    internal val conversationIdKey = stringPreferencesKey("conversation_id")

    fun initialize(context: Context) {
        if (dataStore == null) {
            synchronized(this) {
                // The second check stops a thread that waited on the lock from rebinding the
                // store.
                if (dataStore == null) {
                    dataStore = context.aiConversationDataStore
                }
            }
        }
    }

    suspend fun getConversationId(): String? {
        val store = dataStore ?: return null
        // first takes the current snapshot and stops collecting, so this returns once instead of
        // observing later changes.
        return store.data.map { prefs ->
            prefs[conversationIdKey]
        }.first()
    }

    suspend fun saveConversationId(id: String) {
        val store = dataStore ?: return
        store.edit { prefs ->
            prefs[conversationIdKey] = id
        }
    }

    suspend fun clearConversationId() {
        val store = dataStore ?: return
        store.edit { prefs ->
            prefs.remove(conversationIdKey)
        }
    }
}

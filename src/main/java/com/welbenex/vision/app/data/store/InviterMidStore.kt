/*
 * Keeps one string, the inviter mid, in a Preferences DataStore. initialize must run first; until
 * then get returns null and set and clear do nothing.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

object InviterMidStore {
    private val inviterMidKey = stringPreferencesKey("inviter_mid")

    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    /**
     * Double-checked locking binds the store once even under concurrent calls; later calls ignore
     * their context.
     */
    fun initialize(context: Context) {
        if (dataStore == null) {
            synchronized(this) {
                if (dataStore == null) {
                    dataStore = context.inviterMidDataStore
                }
            }
        }
    }

    suspend fun get(): String? {
        // first reads one current snapshot, not a stream; an absent key also gives null.
        val store = dataStore ?: return null
        return store.data
            .map { preferences -> preferences[inviterMidKey] }
            .first()
    }

    suspend fun set(mid: String) {
        dataStore?.edit { preferences ->
            preferences[inviterMidKey] = mid
        }
    }

    suspend fun clear() {
        dataStore?.edit { preferences ->
            preferences.remove(inviterMidKey)
        }
    }
}

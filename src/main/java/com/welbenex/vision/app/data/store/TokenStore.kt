/*
 * Keeps one auth token string in a Preferences DataStore held by a process-wide singleton.
 * initialize must run first: saveToken throws without it, while the reads yield null and
 * clearToken does nothing.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

object TokenStore {
    private const val TOKEN_KEY = "auth_token"

    private val tokenKey = stringPreferencesKey(TOKEN_KEY)

    /**
     * Volatile so the unsynchronized outer null check in initialize sees a store set by another
     * thread.
     */
    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    // Double-checked locking so the DataStore is created only once
    fun initialize(context: Context) {
        if (dataStore == null) {
            synchronized(this) {
                if (dataStore == null) {
                    dataStore = context.tokenDataStore
                }
            }
        }
    }

    suspend fun saveToken(token: String) {
        dataStore?.edit { preferences ->
            preferences[tokenKey] = token
        } ?: throw IllegalStateException("TokenStore not initialized. Call initialize() first.")
    }

    suspend fun getToken(): String? {
        // first() reads the current stored value once instead of observing updates, giving null
        // when the key is absent or the store is unset.
        return dataStore?.data
            ?.map { preferences ->
                preferences[tokenKey]
            }
            ?.first()
    }

    fun getTokenFlow(): Flow<String?> {
        // Before initialize this returns a flow that emits one null and completes, so it never
        // picks up a store set later.
        return dataStore?.data?.map { preferences ->
            preferences[tokenKey]
        } ?: flowOf(null)
    }

    suspend fun clearToken() {
        dataStore?.edit { preferences ->
            preferences.remove(tokenKey)
        }
    }
}

/*
 * Keeps one User as a JSON string under a single Preferences DataStore key, shared by the whole
 * process through this singleton. initialize must run before anything else. Without it, saveUser
 * throws, while getUser returns null, getUserFlow emits null and clearUser does nothing. Every
 * read decodes the JSON and turns any decode failure into null, so a corrupt stored record looks
 * the same as no user.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Centralized storage for user data using DataStore.
 * Any component can read/write user data from here.
 */
object UserStore {
    private const val USER_KEY = "current_user"
    private val userKey = stringPreferencesKey(USER_KEY)

    /**
     * ignoreUnknownKeys lets stored records with extra fields still decode, and encodeDefaults
     * writes default-valued fields as well.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    /**
     * Volatile so the unsynchronized first check in initialize sees a store set by another thread.
     */
    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    /**
     * Initialize the UserStore with the application context.
     * Must be called before using any UserStore methods.
     */
    fun initialize(context: Context) {
        // Only the first call creates the store, and later calls are ignored.
        if (dataStore == null) {
            synchronized(this) {
                if (dataStore == null) {
                    dataStore = context.userDataStore
                }
            }
        }
    }

    /**
     * Save the current user to storage.
     */
    suspend fun saveUser(user: User) {
        val store = dataStore ?: throw IllegalStateException("UserStore not initialized. Call initialize() first.")
        store.edit { preferences ->
            preferences[userKey] = json.encodeToString(user)
        }
    }

    /**
     * Get the current user from storage (one-time fetch).
     */
    suspend fun getUser(): User? {
        val store = dataStore ?: return null
        // first() takes the current snapshot and stops collecting.
        return store.data.map { preferences ->
            preferences[userKey]?.let { jsonString ->
                try {
                    json.decodeFromString<User>(jsonString)
                } catch (e: Exception) {
                    null
                }
            }
        }.first()
    }

    /**
     * Get the current user as a Flow (observes changes).
     */
    fun getUserFlow(): Flow<User?> {
        // A flow obtained before initialize emits one null and completes, so it never follows the
        // store set up later.
        val store = dataStore ?: return flowOf(null)
        return store.data.map { preferences ->
            preferences[userKey]?.let { jsonString ->
                try {
                    json.decodeFromString<User>(jsonString)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    /** Same as [getUserFlow]. */
    val userFlow: Flow<User?>
        @JvmName("userFlow") get() = getUserFlow()

    /**
     * Clear the user from storage.
     */
    suspend fun clearUser() {
        // Before initialize this returns without removing anything.
        val store = dataStore ?: return
        store.edit { preferences ->
            preferences.remove(userKey)
        }
    }
}

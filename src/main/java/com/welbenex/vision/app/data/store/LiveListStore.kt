/*
 * Caches a list of Live items as one JSON string in a Preferences DataStore bound by initialize.
 * Reads decode the first emitted snapshot; writes replace the whole list.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.welbenex.vision.app.data.model.Live
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object LiveListStore {
    private const val LIVES_FIRST_PAGE_KEY = "lives_first_page"

    private val livesFirstPageKey = stringPreferencesKey(LIVES_FIRST_PAGE_KEY)

    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    private val json = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true }

    /**
     * Double-checked locking on the volatile field binds the store once; later calls keep the
     * store from the first context.
     */
    fun initialize(context: Context) {
        if (dataStore == null) {
            synchronized(this) {
                if (dataStore == null) {
                    dataStore = context.liveListDataStore
                }
            }
        }
    }

    @Suppress("unused")
    suspend fun saveFirstPage(list: List<Live>) {
        // Replaces the whole stored list, and throws IllegalStateException if initialize was never
        // called.
        dataStore?.edit { prefs ->
            prefs[livesFirstPageKey] = json.encodeToString(list)
        } ?: error("LiveListStore not initialized. Call initialize() first.")
    }

    suspend fun getFirstPage(): List<Live>? {
        // Yields null when the store is unbound or the key is absent.
        val jsonString = dataStore?.data?.map { it[livesFirstPageKey] }?.first()
        return jsonString?.let {
            // Malformed or mismatched JSON gives null rather than an exception.
            try { json.decodeFromString<List<Live>>(it) } catch (_: Exception) { null }
        }
    }

    @Suppress("unused")
    suspend fun clearFirstPage() {
        // Does nothing when uninitialized, unlike saveFirstPage.
        dataStore?.edit { prefs ->
            prefs.remove(livesFirstPageKey)
        }
    }
}

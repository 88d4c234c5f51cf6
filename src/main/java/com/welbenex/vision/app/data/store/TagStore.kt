/*
 * Caches the hot tags, a selected tag and the first page of drawer tags as JSON strings in a
 * Preferences DataStore, along with a save time for the hot tags. initialize must run once before
 * use. Without it, the writers throw IllegalStateException, the readers return null and clearTags
 * does nothing. Each read takes one snapshot with first() and turns JSON that fails to decode into
 * null instead of throwing. isExpired compares the stored timestamp against a 30-minute window.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.welbenex.vision.app.data.model.Tag
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

// 标签 DataStore 单例
private val Context.tagDataStore: DataStore<Preferences> by preferencesDataStore("tag_store")

/**
 * Persists hot tags to DataStore.
 */
object TagStore {
    private const val TAGS_KEY = "hot_tags"
    private const val TIMESTAMP_KEY = "tags_timestamp"
    private const val SELECTED_TAG_KEY = "selected_tag"
    private const val DRAWER_TAGS_KEY = "drawer_tags_first_page"
    private const val CACHE_DURATION_MS = 30 * 60 * 1000L // 30 minutes

    // ignoreUnknownKeys and isLenient let JSON with fields that Tag lacks still decode.
    // encodeDefaults also writes fields that hold their default values, so the stored JSON carries
    // every field.
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    private val tagsKey = stringPreferencesKey(TAGS_KEY)
    private val timestampKey = longPreferencesKey(TIMESTAMP_KEY)
    private val selectedTagKey = stringPreferencesKey(SELECTED_TAG_KEY)
    private val drawerTagsKey = stringPreferencesKey(DRAWER_TAGS_KEY)

    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    /**
     * Initialize the store with application context.
     * Must be called once before using other methods.
     */
    fun initialize(context: Context) {
        // This is double-checked locking. The inner test keeps two racing first calls from both
        // assigning, and only the first Context passed in is used.
        if (dataStore == null) {
            synchronized(this) {
                if (dataStore == null) {
                    dataStore = context.tagDataStore
                }
            }
        }
    }

    /**
     * Save hot tags to persistent storage.
     */
    suspend fun saveTags(tags: List<Tag>, timestamp: Long = System.currentTimeMillis()) {
        val store = dataStore ?: throw IllegalStateException("TagStore not initialized. Call initialize() first.")

        // The tags and the timestamp are written in one edit, so a reader sees both or neither.
        // The timestamp defaults to now, but the caller may pass any value, and that value drives
        // isExpired.
        store.edit { preferences ->
            preferences[tagsKey] = json.encodeToString(
                ListSerializer(Tag.serializer()),
                tags
            )
            preferences[timestampKey] = timestamp
        }
    }

    /**
     * Get saved hot tags from persistent storage.
     */
    suspend fun getTags(): List<Tag>? {
        val store = dataStore ?: return null

        return store.data.map { preferences ->
            preferences[tagsKey]?.let { jsonString ->
                try {
                    // A stored string that does not decode yields null, which is the same result
                    // as having no saved tags.
                    json.decodeFromString(
                        ListSerializer(Tag.serializer()),
                        jsonString
                    )
                } catch (e: Exception) {
                    null
                }
            }
        }.first()
    }

    /**
     * Get currently selected tag.
     */
    suspend fun getSelectedTag(): Tag? {
        val store = dataStore ?: return null

        // Returns null when nothing is selected or when the saved JSON fails to decode.
        return store.data.map { preferences ->
            preferences[selectedTagKey]?.let { jsonString ->
                try {
                    json.decodeFromString(Tag.serializer(), jsonString)
                } catch (e: Exception) {
                    null
                }
            }
        }.first()
    }

    /**
     * Set currently selected tag.
     */
    suspend fun setSelectedTag(tag: Tag?) {
        val store = dataStore ?: throw IllegalStateException("TagStore not initialized. Call initialize() first.")

        store.edit { preferences ->
            if (tag != null) {
                preferences[selectedTagKey] = json.encodeToString(Tag.serializer(), tag)
            } else {
                // Passing null removes the key rather than storing a JSON null.
                preferences.remove(selectedTagKey)
            }
        }
    }

    /**
     * Get the last save timestamp.
     */
    suspend fun getTimestamp(): Long? {
        val store = dataStore ?: return null

        return store.data.map { preferences ->
            preferences[timestampKey]
        }.first()
    }

    /**
     * Check if saved tags are expired.
     */
    suspend fun isExpired(): Boolean {
        // A missing timestamp counts as expired. For example, if the tags were saved at 1,000,000
        // ms and now is 2,800,001 ms, the difference is 1,800,001, which exceeds 1,800,000, so the
        // tags are expired. Exactly 1,800,000 ms later they are still fresh.
        val timestamp = getTimestamp() ?: return true
        val now = System.currentTimeMillis()
        return now - timestamp > CACHE_DURATION_MS
    }

    /**
     * Clear all saved tags.
     */
    suspend fun clearTags() {
        val store = dataStore ?: return

        store.edit { preferences ->
            preferences.remove(tagsKey)
            preferences.remove(timestampKey)
            // The drawer tags are left in place; only the hot tags, their timestamp and the
            // selection are removed.
            preferences.remove(selectedTagKey)
        }
    }

    /**
     * Save first page of drawer tags.
     */
    suspend fun saveDrawerTags(tags: List<Tag>) {
        val store = dataStore ?: throw IllegalStateException("TagStore not initialized. Call initialize() first.")

        // No timestamp is kept for the drawer tags, so isExpired says nothing about their age.
        store.edit { preferences ->
            preferences[drawerTagsKey] = json.encodeToString(
                ListSerializer(Tag.serializer()),
                tags
            )
        }
    }

    /**
     * Get saved drawer tags from persistent storage.
     */
    suspend fun getDrawerTags(): List<Tag>? {
        val store = dataStore ?: return null

        // Reads the same way as getTags, but from the drawer key. A missing value and an
        // undecodable value both give null.
        return store.data.map { preferences ->
            preferences[drawerTagsKey]?.let { jsonString ->
                try {
                    json.decodeFromString(
                        ListSerializer(Tag.serializer()),
                        jsonString
                    )
                } catch (e: Exception) {
                    null
                }
            }
        }.first()
    }
}

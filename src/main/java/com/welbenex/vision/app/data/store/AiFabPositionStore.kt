/*
 * Persists the floating AI button's dock side and vertical ratio in a Preferences DataStore.
 * initialize must run first: before that, getPosition returns null and savePosition silently drops
 * the write. The ratio is clamped to 0..1 both when saved and when read back.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * Persists the last AI button position (docked side + vertical ratio).
 */
object AiFabPositionStore {
    private val dockSideKey = stringPreferencesKey("dock_side")
    private val yRatioKey = floatPreferencesKey("y_ratio")

    /**
     * Volatile so that the unsynchronized null check in initialize sees a store set by another
     * thread.
     */
    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    fun initialize(context: Context) {
        if (dataStore != null) return
        synchronized(this) {
            if (dataStore == null) {
                dataStore = context.aiFabPositionDataStore
            }
        }
    }

    suspend fun getPosition(): AiFabSavedPosition? {
        val store = dataStore ?: return null
        val prefs = store.data.first()
        // A missing ratio means nothing was saved, so null is returned; a missing side falls back
        // to right.
        val yRatio = prefs[yRatioKey] ?: return null
        val dockSide = prefs[dockSideKey] ?: "right"
        return AiFabSavedPosition(
            dockSide = dockSide,
            yRatio = yRatio.coerceIn(0f, 1f),
        )
    }

    suspend fun savePosition(dockSide: String, yRatio: Float) {
        val store = dataStore ?: return
        store.edit { prefs ->
            prefs[dockSideKey] = dockSide
            prefs[yRatioKey] = yRatio.coerceIn(0f, 1f)
        }
    }
}

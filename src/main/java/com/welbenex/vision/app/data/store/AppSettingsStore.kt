/*
 * Keeps app settings as one JSON string in a Preferences DataStore and mirrors the last loaded or
 * saved value in a StateFlow for observers. initialize must run before saving, and reads made
 * before it return the flow's current value, which starts as defaults. refreshSettings fetches
 * settings from the API and persists them through saveSettings.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.welbenex.vision.app.data.model.AppSettings
import com.welbenex.vision.app.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

object AppSettingsStore {
    private const val APP_SETTINGS_KEY = "app_settings"

    private val appSettingsKey = stringPreferencesKey(APP_SETTINGS_KEY)

    /**
     * Unknown stored fields are ignored on decode, and default-valued fields are still written on
     * encode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    private val _settingsFlow = MutableStateFlow(AppSettings())
    val settingsFlow: StateFlow<AppSettings> = _settingsFlow

    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    /**
     * Double-checked locking keeps only the first context's DataStore, so later calls have no
     * effect.
     */
    fun initialize(context: Context) {
        if (dataStore == null) {
            synchronized(this) {
                if (dataStore == null) {
                    dataStore = context.appSettingsDataStore
                }
            }
        }
    }

    suspend fun getSettings(): AppSettings {
        // Before initialize, storage is not read and the cached value is returned.
        val store = dataStore ?: return _settingsFlow.value
        return store.data
            .map { preferences -> preferences[appSettingsKey] }
            .first()
            ?.decodeSettings()
            ?.also { settings -> _settingsFlow.value = settings }
            ?: AppSettings().also { defaults -> _settingsFlow.value = defaults }
    }

    suspend fun saveSettings(settings: AppSettings) {
        val store = dataStore ?: throw IllegalStateException("AppSettingsStore not initialized. Call initialize() first.")
        store.edit { preferences ->
            preferences[appSettingsKey] = json.encodeToString(AppSettings.serializer(), settings)
        }
        _settingsFlow.value = settings
    }

    suspend fun refreshSettings(apiService: ApiService): Result<AppSettings> {
        // An exception from saveSettings escapes this call instead of becoming a failed Result.
        return apiService.getAppSettings().onSuccess { saveSettings(it) }
    }

    /**
     * Any parse error yields null, so getSettings falls back to defaults.
     */
    private fun String.decodeSettings(): AppSettings? {
        return try {
            json.decodeFromString(AppSettings.serializer(), this)
        } catch (ex: Exception) {
            null
        }
    }
}

package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Privacy consent storage using DataStore
 * Stores whether user has agreed to privacy policy
 */
object PrivacyConsentStore {
    private const val PRIVACY_POLICY_AGREED_KEY = "privacy_policy_agreed"
    private val agreedKey = booleanPreferencesKey(PRIVACY_POLICY_AGREED_KEY)
    
    /**
     * Volatile so the unlocked checks see a store assigned on another thread.
     */
    @Volatile
    private var dataStore: DataStore<Preferences>? = null
    
    fun initialize(context: Context) {
        // Checked again under the lock so only the first call assigns; later calls, whatever their
        // context, change nothing.
        if (dataStore == null) {
            synchronized(this) {
                if (dataStore == null) {
                    dataStore = context.privacyConsentDataStore
                }
            }
        }
    }
    
    /**
     * Set privacy policy agreement status
     */
    suspend fun setAgreed(agreed: Boolean) {
        // Writes fail loudly before initialize, while reads quietly report false.
        val store = dataStore ?: throw IllegalStateException(
            "PrivacyConsentStore not initialized. Call initialize() first."
        )
        store.edit { preferences ->
            preferences[agreedKey] = agreed
        }
    }
    
    /**
     * Check if user has agreed to privacy policy
     * Returns false if store is not initialized (treat as not agreed)
     */
    suspend fun hasAgreed(): Boolean {
        val store = dataStore ?: return false
        return store.data
            .map { preferences ->
                preferences[agreedKey] ?: false
            }
            .first()
    }
    
    /**
     * Get privacy policy agreement status as Flow
     * Returns flow emitting false if store is not initialized
     */
    fun hasAgreedFlow(): Flow<Boolean> {
        // The store is read once here, so a flow obtained before initialize keeps emitting false.
        val store = dataStore ?: return flowOf(false)
        return store.data
            .map { preferences ->
                preferences[agreedKey] ?: false
            }
    }
}

/*
 * Exposes one preferences DataStore, saved under the name "privacy_consent_store", which
 * PrivacyConsentStore.initialize captures and then reads and writes.
 */
@file:JvmName("PrivacyConsentStoreKt")

package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate builds the store once, so every Context reaching this property gets the same
 * instance.
 */
internal val Context.privacyConsentDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "privacy_consent_store"
)

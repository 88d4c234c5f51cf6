/*
 * Provides the app's settings as a Preferences DataStore, reached through a Context extension
 * property.
 */
@file:JvmName("AppSettingsStoreKt")

package com.welbenex.vision.app.data.store

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one instance per process, so every Context reads and writes the same file.
 */
internal val Context.appSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_settings_store")

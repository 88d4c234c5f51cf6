@file:JvmName("TokenStoreKt")

package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * A top-level delegate keeps one DataStore per process for this name.
 */
internal val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "token_store")

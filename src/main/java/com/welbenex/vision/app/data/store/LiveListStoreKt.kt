/*
 * Declares the Context-level Preferences DataStore named live_list_store, which
 * LiveListStore.initialize binds.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.liveListDataStore: DataStore<Preferences> by preferencesDataStore(name = "live_list_store")

/*
 * Exposes one Preferences DataStore, stored under the name user_store, reachable from any Context.
 */
@file:JvmName("UserStoreKt")

package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate caches one instance per process; a second DataStore on the same name would
 * conflict.
 */
internal val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_store")

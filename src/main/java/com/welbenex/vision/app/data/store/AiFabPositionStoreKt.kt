/*
 * Declares the DataStore behind AiFabPositionStore; the preferencesDataStore delegate keeps one
 * instance for the ai_fab_position_store file name.
 */
@file:JvmName("AiFabPositionStoreKt")

package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.aiFabPositionDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "ai_fab_position_store",
)

/*
 * Declares the Context extension for a single Preferences DataStore named inviter_mid_store, which
 * InviterMidStore binds in initialize.
 */
@file:JvmName("InviterMidStoreKt")

package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.inviterMidDataStore: DataStore<Preferences> by preferencesDataStore(name = "inviter_mid_store")

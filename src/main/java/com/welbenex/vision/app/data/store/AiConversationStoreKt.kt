/*
 * Declares the Context extension that supplies the preferences file AiConversationStore binds to.
 */
@file:JvmName("AiConversationStoreKt")

package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate creates the store lazily on first access and reuses it afterwards.
 */
internal val Context.aiConversationDataStore: DataStore<Preferences> by preferencesDataStore(name = "ai_conversation_store")

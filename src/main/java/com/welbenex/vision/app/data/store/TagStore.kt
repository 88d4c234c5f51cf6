package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// 标签 DataStore 单例
private val Context.tagDataStore: DataStore<Preferences> by preferencesDataStore("tag_store")

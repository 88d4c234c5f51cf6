/*
 * Keeps one push device token string in a Preferences DataStore, which is reached through a
 * Context extension property and cached in a volatile field by initialize. saveToken writes the
 * token under a single string key and throws until initialize has run. getToken reads the current
 * snapshot once, and returns null both when the store is uninitialized and when no token was ever
 * saved.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// DataStore 单例
private val Context.pushDeviceTokenDataStore: DataStore<Preferences> by preferencesDataStore("push_device_token_store")

/**
 * 设备推送 token 持久存储
 */
object PushDeviceTokenStore {
    
    // token 对应的 Preferences KEY
    private val deviceTokenKey = stringPreferencesKey(DEVICE_TOKEN_KEY)
    
    // 初始化后缓存的 DataStore
    @Volatile
    private var dataStore: DataStore<Preferences>? = null
    
    /**
     * 初始化 PushDeviceTokenStore（需要在使用前调用一次）
     */
    fun initialize(context: Context) {
        // This is double-checked locking. The outer test skips the lock once the store is set, and
        // the inner test stops two racing first calls from both assigning it. Only the first
        // Context passed in is used.
        if (dataStore == null) {
            synchronized(this) {
                if (dataStore == null) {
                    dataStore = context.pushDeviceTokenDataStore
                }
            }
        }
    }
    
    /**
     * 保存 token，未初始化时抛出 IllegalStateException
     */
    suspend fun saveToken(token: String) {
        val store = dataStore ?: throw IllegalStateException("PushDeviceTokenStore not initialized. Call initialize() first.")
        store.edit { prefs ->
            prefs[deviceTokenKey] = token
        }
    }
    
    /**
     * 获取 token，未初始化时返回 null
     */
    suspend fun getToken(): String? {
        // first() takes the current value and returns, rather than observing later writes.
        return dataStore
            ?.data
            ?.map { prefs -> prefs[deviceTokenKey] }
            ?.first()
    }
    
    private const val DEVICE_TOKEN_KEY = "umeng_push_device_token"
}

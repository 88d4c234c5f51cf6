/*
 * Persists the saved-account list as one JSON string under a single preferences key, always read
 * and rewritten as a whole. initialize binds the store once; reads before that return an empty
 * list, while writes throw. upsert reads the current list, merges the account through
 * AccountBook.upsert, and writes the result back. preserveCurrentSession builds that account from
 * the TokenStore token and the UserStore user.
 */
package com.welbenex.vision.app.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.welbenex.vision.app.data.account.AccountBook
import com.welbenex.vision.app.data.model.SavedAccount
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * 多账号与最近会话账号本地存储
 *
 * 使用 Jetpack DataStore 把账号列表序列化为 JSON 字符串持久化。
 */
object AccountStore {

    /**
     * Volatile so the unlocked null check in initialize sees a store set by another thread.
     */
    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    internal val KEY_ACCOUNTS = stringPreferencesKey("saved_accounts")

    /**
     * Unknown keys are ignored and input is decoded leniently, so stored JSON with extra fields
     * still loads.
     */
    internal val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    fun initialize(context: Context) {
        // Double-checked locking: only the first call binds the store, and later contexts are
        // ignored.
        if (dataStore == null) {
            synchronized(this) {
                if (dataStore == null) {
                    dataStore = context.accountDataStore
                }
            }
        }
    }

    suspend fun getAccounts(): List<SavedAccount> {
        // An uninitialized store, a missing key, or JSON that fails to decode all yield an empty
        // list.
        val ds = dataStore ?: return emptyList()
        val raw = ds.data.map { it[KEY_ACCOUNTS] }.first() ?: return emptyList()
        return try {
            json.decodeFromString(ListSerializer(SavedAccount.serializer()), raw)
        } catch (_: Exception) {
            emptyList()
        }
    }

    suspend fun replaceAll(accounts: List<SavedAccount>) {
        val ds = dataStore ?: throw IllegalStateException("AccountStore not initialized. Call initialize() first.")
        ds.edit { it[KEY_ACCOUNTS] = json.encodeToString(ListSerializer(SavedAccount.serializer()), accounts) }
    }

    suspend fun upsert(account: SavedAccount) {
        val updated = AccountBook.upsert(getAccounts(), account)
        replaceAll(updated)
    }

    /** Saves the current session's token and user as a saved account, if both are present. */
    suspend fun preserveCurrentSession() {
        // A null or blank token, or a missing user, skips saving.
        val token = TokenStore.getToken()?.takeIf { it.isNotBlank() } ?: return
        val user = UserStore.getUser() ?: return
        upsert(AccountBook.fromUser(user, token, System.currentTimeMillis()))
    }
}

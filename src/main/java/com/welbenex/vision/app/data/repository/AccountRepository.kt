/*
 * Coordinates several saved accounts: AccountStore holds the account book with each account's
 * token and profile, while TokenStore and UserStore hold the one active session. Every operation
 * reads the book, rewrites it through AccountBook helpers and, when the active account changes,
 * runs activate, then clearUserScopedCaches, then PushTokenReporter.scheduleReport in that order.
 * Failures are returned as Result values carrying Chinese messages.
 */
package com.welbenex.vision.app.data.repository

import android.content.Context
import com.welbenex.vision.app.PushTokenReporter
import com.welbenex.vision.app.data.account.AccountBook
import com.welbenex.vision.app.data.db.AppDatabase
import com.welbenex.vision.app.data.model.SavedAccount
import com.welbenex.vision.app.data.store.AccountStore
import com.welbenex.vision.app.data.store.AiConversationStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.network.UnauthorizedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 多账户切换编排：持久化账户簿 + token / user 单例协调，
 * 切换 / 删除账户后清本地缓存。
 */
class AccountRepository(private val context: Context) {

    private val api: ApiService = ApiClient.apiService
    private val authRepository = AuthRepository()

    /** 读账户簿并把当前登录用户刷新进去。 */
    suspend fun loadAccounts(): List<SavedAccount> {
        // Runs before the book is read, so the returned list reflects whatever
        // preserveCurrentSession writes for the active session.
        AccountStore.preserveCurrentSession()
        val currentId = UserStore.getUser()?.id
        return AccountBook.sortedForDisplay(AccountStore.getAccounts(), currentId)
    }

    /** 切换到指定账户：把它的 token/user 设为当前登录态，然后清本地缓存。 */
    suspend fun switchTo(userId: Int): Result<Unit> {
        val currentId = UserStore.getUser()?.id
        // Choosing the already active account succeeds at once, with no cache clear and no push
        // report.
        if (userId == currentId) return Result.success(Unit) // 已是当前账号
        AccountStore.preserveCurrentSession()
        val target = AccountStore.getAccounts().firstOrNull { it.userId == userId }
            ?: return Result.failure(Exception("账号不存在"))
        // The new token and user are written before caches are cleared, so the next requests run
        // as the target account.
        activate(target)
        clearUserScopedCaches()
        PushTokenReporter.scheduleReport()
        return Result.success(Unit)
    }

    /** 调服务端 logout（失效那个账号的 token）并从账户簿移除，不动当前登录态。 */
    suspend fun logoutOther(userId: Int): Result<Unit> {
        val current = UserStore.getUser()?.id ?: return Result.failure(Exception("未登录"))
        if (userId == current) return Result.failure(Exception("不能退出当前账号"))
        val target = AccountStore.getAccounts().firstOrNull { it.userId == userId }
            ?: return Result.failure(Exception("账号不存在"))
        // The server logout uses the target account's own saved token, not the active session's
        // token.
        val logoutResult = api.logout(target.token)
        val unauthorized = logoutResult.exceptionOrNull() is UnauthorizedException
        // Only failures other than UnauthorizedException stop here; on those, for example network
        // errors, the account stays in the book.
        if (logoutResult.isFailure && !unauthorized) {
            return Result.failure(logoutResult.exceptionOrNull() ?: Exception("退出失败"))
        }
        // unauthorized 说明对端 token 已失效等同成功；本地仍要从账户簿移除
        AccountStore.replaceAll(AccountBook.removeOther(AccountStore.getAccounts(), userId, current))
        return Result.success(Unit)
    }

    /**
     * 用各账户自己的 token 拉取最新资料刷新展示。
     * 对当前账户写回 UserStore，避免账户簿与当前登录态不同步。
     * 返回 unauthorized 的账户静默从账户簿移除。
     *
     * @return 这次被判定为失效并移除的账户昵称列表。
     */
    suspend fun refreshProfiles(): List<String> {
        val currentId = UserStore.getUser()?.id
        val removedNicknames = mutableListOf<String>()
        AccountStore.getAccounts().forEach { account ->
            if (account.userId == currentId) {
                // The active account is refreshed through refreshCurrent, which also updates
                // UserStore.
                refreshCurrent(account)
                return@forEach
            }
            val result = api.getCurrentUser(account.token)
            // A success with null data leaves the entry unchanged; lastUsedAt is carried over, so
            // a refresh never reorders the book.
            result.onSuccess { resp ->
                resp.data?.let { AccountStore.upsert(AccountBook.fromUser(it, account.token, account.lastUsedAt)) }
            }.onFailure { err ->
                if (err is UnauthorizedException) {
                    removedNicknames.add(account.nickname)
                    // Prefers the live session id and falls back to the id read at the start; if
                    // both are null, return@forEach skips the removal.
                    val handoffId = UserStore.getUser()?.id ?: currentId ?: return@forEach
                    AccountStore.replaceAll(AccountBook.removeOther(AccountStore.getAccounts(), account.userId, handoffId))
                }
            }
        }
        return removedNicknames
    }

    // ----- 注销相关 -----

    /**
     * 注销当前账户。注销失败也清本地登录态并从账户簿移除当前账户。
     * 注销成功后切换到同簿另一账户走与 switchTo 相同分支。
     *
     * @return Result.success(true) = 已切到同簿另一账户；false = 当前是最后一个账户，登录态已清空。
     *      Result.failure = 注销失败，但本地登录态仍已清除。
     */
    suspend fun deactivateCurrent(): Result<Boolean> {
        val currentId = UserStore.getUser()?.id
        val deactivateResult = authRepository.deactivateAccount()
        val failure = deactivateResult.exceptionOrNull()
        // On failure the session is cleared and the current account removed, but no other account
        // is activated, so the user ends up logged out.
        if (failure != null) {
            // 清凭证，并从账户簿移除当前账户
            TokenStore.clearToken()
            UserStore.clearUser()
            if (currentId != null) {
                AccountStore.replaceAll(AccountBook.removeById(AccountStore.getAccounts(), currentId))
            }
            return Result.failure(failure)
        }
        // On success, removal and handoff happen together in handoffAfterRemoving.
        return Result.success(handoffAfterRemoving(currentId))
    }

    /** 清空与用户相关的本地缓存：数据库全部表与 AI 会话 id。 */
    suspend fun clearUserScopedCaches() {
        // Clearing the tables and the conversation id runs on the IO dispatcher rather than the
        // caller's thread.
        withContext(Dispatchers.IO) {
            AppDatabase.getInstance(context).clearAllTables()
            AiConversationStore.clearConversationId()
        }
    }

    /** 用当前登录 token 刷新 user 资料并回写簿，不改登录态（账户本就是当前账户）。 */
    private suspend fun refreshCurrent(account: SavedAccount) {
        // Called without the saved token, unlike the per-account calls in refreshProfiles; a
        // failure leaves both stores untouched.
        api.getCurrentUser().onSuccess { resp ->
            val data = resp.data ?: return@onSuccess
            UserStore.saveUser(data)
            AccountStore.upsert(AccountBook.fromUser(data, account.token, account.lastUsedAt))
        }
    }

    /** 把簿中目标账户设为当前登录态，并 touch 其 lastUsedAt。 */
    private suspend fun activate(account: SavedAccount) {
        // The fresh timestamp makes this account the newest by lastUsedAt, which
        // handoffAfterRemoving uses to choose the next account.
        val touched = account.copy(lastUsedAt = System.currentTimeMillis())
        AccountStore.upsert(touched)
        TokenStore.saveToken(touched.token)
        UserStore.saveUser(touched.toUser())
    }

    /**
     * 把当前账户从簿中移除后处理交接：有剩余账户则取 lastUsedAt 最大的设为新当前态、
     * 清本地缓存，返回 true；没有剩余账户则清登录态 + 账号簿，返回 false（即最后一个账户被删完）。
     */
    private suspend fun handoffAfterRemoving(currentId: Int?): Boolean {
        // With a null currentId nothing is removed, and the book as it stands is used.
        val all = if (currentId == null) {
            AccountStore.getAccounts()
        } else {
            AccountBook.removeById(AccountStore.getAccounts(), currentId)
        }
        // Example: if the remaining accounts have lastUsedAt 100 and 250, the account with 250 is
        // activated.
        val next = all.maxByOrNull { it.lastUsedAt }
        if (next == null) {
            // Here all is empty, so the book is cleared before the credentials are.
            AccountStore.replaceAll(all)
            TokenStore.clearToken()
            UserStore.clearUser()
            return false
        }
        AccountStore.replaceAll(all)
        activate(next)
        clearUserScopedCaches()
        PushTokenReporter.scheduleReport()
        return true
    }
}

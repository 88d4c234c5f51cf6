/*
 * Holds the account-switching screen's state in one StateFlow and changes it through actions that
 * check busy flags first. Construction calls refresh, which reloads the list, asks the repository
 * to refresh profiles, then reloads again with the returned names as a message. Switching and
 * removing another account set a busy flag, call the repository, and write back success or the
 * exception message. The switched and errorMessage values stay set until the screen calls the
 * matching consume method.
 */
package com.welbenex.vision.app.ui.account

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.SavedAccount
import com.welbenex.vision.app.data.repository.AccountRepository
import com.welbenex.vision.app.data.store.UserStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 账号切换 ViewModel。每次 reload 都从仓库重读账号列表与当前用户；
 * 进入时顺带刷新一次服务端令牌状态，失效的账号以提示形式列出。
 */
class AccountSwitchViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AccountRepository(application)

    private val _uiState = MutableStateFlow(AccountSwitchUiState())
    val uiState: StateFlow<AccountSwitchUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    /** 重读列表 + 顺带刷新一次服务端令牌状态；refreshProfiles 返回的失效账号名拼成提示写入 errorMessage */
    fun refresh() {
        viewModelScope.launch {
            // This first reload shows the stored list before the profile refresh, keeping whatever
            // errorMessage is already set.
            reload()
            val removed = repository.refreshProfiles()
            // For example, removed ["A","B"] gives "A 登录已失效、B 登录已失效", while an empty list gives
            // null, which clears the message.
            val note = if (removed.isNotEmpty()) removed.joinToString("、") { "$it 登录已失效" } else null
            reload(note)
        }
    }

    /** 进入/退出「管理」态，同时清掉待确认的踢下线 */
    fun toggleManaging() {
        _uiState.update { it.copy(managing = !it.managing, pendingLogout = null) }
    }

    /** 切换到该账号。「正在切换」或管理态忽略；点当前账号不切换 */
    fun switchTo(userId: Int) {
        val current = _uiState.value
        if (current.switching || current.managing) return
        if (userId == current.currentUserId) return
        viewModelScope.launch {
            _uiState.update { it.copy(switching = true, errorMessage = null) }
            // Success sets only switched, and accounts and currentUserId are not reloaded here.
            repository.switchTo(userId).fold(
                onSuccess = {
                    _uiState.update { it.copy(switching = false, switched = true) }
                },
                onFailure = { e ->
                    _uiState.update { it.copy(switching = false, errorMessage = e.message ?: "切换失败") }
                }
            )
        }
    }

    /** 请求踢下线某账号（弹确认）。当前账号不可踢下线 */
    fun requestLogout(account: SavedAccount) {
        if (account.userId == _uiState.value.currentUserId) return
        _uiState.update { it.copy(pendingLogout = account) }
    }

    /** 取消踢下线确认 */
    fun dismissLogout() {
        // 正在踢下线时不可取消
        if (_uiState.value.loggingOut) return
        _uiState.update { it.copy(pendingLogout = null) }
    }

    /** 确认踢下线：成功后清掉确认并重读列表。正在踢下线时忽略重复调用 */
    fun confirmLogout() {
        // While loggingOut is set, dismissLogout also returns early, so the pending target stays
        // fixed until the call finishes.
        val target = _uiState.value.pendingLogout ?: return
        if (_uiState.value.loggingOut) return
        viewModelScope.launch {
            _uiState.update { it.copy(loggingOut = true, errorMessage = null) }
            // Both outcomes clear pendingLogout, so the confirmation closes either way, but the
            // list is reloaded only on success.
            repository.logoutOther(target.userId).fold(
                onSuccess = {
                    _uiState.update { it.copy(pendingLogout = null, loggingOut = false) }
                    reload()
                },
                onFailure = { e ->
                    _uiState.update { it.copy(pendingLogout = null, loggingOut = false, errorMessage = e.message ?: "退出失败") }
                }
            )
        }
    }

    /**
     * The screen calls this after handling switched, so the same flag is not handled again.
     */
    fun consumeSwitched() {
        _uiState.update { it.copy(switched = false) }
    }

    fun consumeError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /** 重读账号列表 + 当前用户 id，并写入 errorMessage；其余状态不动 */
    private suspend fun reload(errorMessage: String? = _uiState.value.errorMessage) {
        // The default argument is evaluated at call time, so a call without an argument keeps the
        // current message.
        val accounts = repository.loadAccounts()
        // currentUserId comes from UserStore rather than the repository, and it is null when no
        // user is stored.
        _uiState.update { it.copy(accounts = accounts, currentUserId = UserStore.getUser()?.id, errorMessage = errorMessage) }
    }
}

/*
 * Drives a settings screen through one SettingsUiState flow that every action updates with copy,
 * so the screen always reads a single snapshot. Cache sizing and clearing, logout, account
 * deactivation and the build-time reveal each run in viewModelScope and write their result or an
 * error message into that state. Success flags stay set until the screen calls the matching
 * consume method. Actions that need a context do nothing, or report an error, when none was passed
 * in.
 */
package com.welbenex.vision.app.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.data.repository.AccountRepository
import com.welbenex.vision.app.data.repository.AuthRepository
import com.welbenex.vision.app.data.store.TagStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.ui.videodetail.ImageCache
import com.welbenex.vision.app.ui.videodetail.VideoCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(private val context: Context? = null, user: User? = null) : ViewModel() {
    private val apiService: ApiService = ApiClient.apiService
    private val authRepository = AuthRepository()

    private val _uiState = MutableStateFlow(SettingsUiState(user = user))
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    private var clickResetJob: Job? = null

    fun loadVideoCacheSize() {
        viewModelScope.launch {
            // With no context the coroutine ends quietly, and the sizes already shown stay as they
            // are.
            val ctx = context ?: return@launch
            // Both sizes are read on the IO dispatcher and then published in one update, so the
            // screen never shows a new size beside an old one.
            val (videoSize, imageSize) = withContext(Dispatchers.IO) {
                VideoCache.getCacheSizeBytes(ctx) to ImageCache.getCacheSizeBytes(ctx)
            }
            _uiState.update { it.copy(imageCacheSizeBytes = imageSize, videoCacheSizeBytes = videoSize) }
        }
    }

    fun clearCache() {
        viewModelScope.launch {
            try {
                // A null context ends the coroutine here without setting either an error or the
                // success flag.
                val ctx = context ?: return@launch
                // 清除已保存的标签（TagStore）
                TagStore.initialize(ctx)
                TagStore.clearTags()
                // 清除视频和图片缓存
                VideoCache.clearCache(ctx)
                ImageCache.clearCache(ctx)
                // The sizes are set to zero directly rather than measured again.
                _uiState.update { it.copy(clearCacheSuccess = true, imageCacheSizeBytes = 0L, videoCacheSizeBytes = 0L) }
                // This call runs after the state already shows the cache cleared, so a failure here
                // is ignored and does not set errorMessage.
                runCatching { apiService.reportBehavior("clear_cache") }
            } catch (e: Exception) {
                // An exception from clearing the tags or either cache lands here, which leaves
                // clearCacheSuccess unset and the old sizes in place.
                _uiState.update { it.copy(errorMessage = "清理缓存失败: ${e.message}") }
            }
        }
    }

    fun consumeClearCacheSuccess() {
        _uiState.update { it.copy(clearCacheSuccess = false) }
    }

    fun deactivateAccount() {
        val ctx = context?.applicationContext
        // Without a context the error is reported at once, and neither a coroutine nor the loading
        // state is started.
        if (ctx == null) {
            _uiState.update { it.copy(errorMessage = "注销失败，请重试") }
            return
        }
        viewModelScope.launch {
            // Clearing errorMessage first keeps an earlier failure from showing while this request
            // runs.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            AccountRepository(ctx)
                .deactivateCurrent()
                .onSuccess { deactivated ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = null,
                            deactivateSuccess = true,
                            deactivated = deactivated
                        )
                    }
                }
                .onFailure { err ->
                    val msg = err.message ?: "注销失败，请重试"
                    // A failure with no message falls back to the same generic text used when the
                    // context is missing.
                    _uiState.update { it.copy(isLoading = false, errorMessage = msg, deactivateSuccess = false) }
                }
        }
    }

    /** 退出登录：服务端失败时本地登录态也已清除，所以总是通知页面回到登录。 */
    fun logout() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            authRepository.logout()
            _uiState.update { it.copy(isLoading = false, logoutSuccess = true) }
        }
    }

    fun consumeLogoutSuccess() { _uiState.update { it.copy(logoutSuccess = false) } }

    /** 「注销卡片」：退出当前账号并把它从账号簿移除，不需确认。 */
    fun deactivate() = logout()

    /** 「注销账号」：确认后在服务端永久注销当前账号。 */
    fun forceDeactivate() = deactivateAccount()

    fun consumeDeactivateSuccess() { _uiState.update { it.copy(deactivateSuccess = false) } }

    fun clearError() { _uiState.update { it.copy(errorMessage = null) } }

    fun onVersionClick() {
        // Cancelling the pending reset restarts the one-second window on every click.
        clickResetJob?.cancel()
        val newCount = _uiState.value.versionClickCount + 1
        // Example: five clicks, each within a second of the last, give counts 1 to 4, and the
        // fifth reaches 5. That shows the build time and sets the count back to 0 with no reset
        // job pending. A pause of more than a second after the third click drops the count back to
        // 0.
        if (newCount >= 5) {
            _uiState.update { it.copy(versionClickCount = 0, showBuildTime = true) }
        } else {
            _uiState.update { it.copy(versionClickCount = newCount) }
            // Reset the click counter if no further click follows within a second
            clickResetJob = viewModelScope.launch {
                delay(1000L)
                _uiState.update { it.copy(versionClickCount = 0) }
            }
        }
    }
}

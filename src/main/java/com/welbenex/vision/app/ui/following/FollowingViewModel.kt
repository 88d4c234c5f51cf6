/*
 * Holds the state for a following screen: the list of followed users, one selected user whose
 * posts are paged, and a drawer that pages through the followed list. At startup, init checks the
 * stored user and token once. Only when both are present does it start copying the repository's
 * followings flow into uiState, and the refresh and load methods return early otherwise. Selecting
 * a user pushes its id into a private flow that postFlow switches on. The drawer methods only
 * write loading flags and page numbers into uiState, never the followings list itself.
 */
package com.welbenex.vision.app.ui.following

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.repository.FollowingRepository
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.data.model.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FollowingViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = FollowingRepository.getInstance(application)

    private val _uiState = MutableStateFlow(FollowingUiState())
    val uiState: StateFlow<FollowingUiState> = _uiState.asStateFlow()

    // 登录状态
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    /**
     * A null value means no user is selected, and null is still passed to the repository and used
     * as a cache key.
     */
    private val _selectedUserIdFlow = MutableStateFlow<Int?>(null)

    // 缓存每个 userId 对应的 PagingData Flow
    private val postFlowCache = mutableMapOf<Int?, Flow<PagingData<Post>>>()

    /**
     * flatMapLatest drops the previous user's flow whenever the id changes. getOrPut hands back
     * the same cachedIn flow for an id seen before. For example, selecting id 5, then 7, then 5
     * again reuses the first flow for 5 and its loaded pages.
     */
    val postFlow: Flow<PagingData<Post>> = _selectedUserIdFlow.flatMapLatest { userId ->
        postFlowCache.getOrPut(userId) {
            repository.getFollowingPostFlow(userId)
                .cachedIn(viewModelScope)
        }
    }

    init {
        viewModelScope.launch {
            val user = UserStore.getUser()
            val token = TokenStore.getToken()
            // Both a user and a non-blank token are needed, so a token of only spaces counts as
            // logged out. _isLoggedIn is written only here, once.
            val loggedIn = user != null && !token.isNullOrBlank()
            _isLoggedIn.value = loggedIn

            // 只在已登录时再去订阅关注列表
            if (loggedIn) observeFollowings()
        }
    }

    private fun observeFollowings() {
        viewModelScope.launch {
            repository.followingUsersFlow.collect { list ->
                _uiState.update { it.copy(followings = list) }
            }
        }
    }

    /** 静默刷新关注列表（未登录则直接返回） */
    fun silentRefreshFollowings() {
        // _isLoggedIn starts false and init sets it inside a coroutine, so a call made before that
        // coroutine finishes returns here without syncing.
        if (!_isLoggedIn.value) return
        viewModelScope.launch {
            repository.syncFollowingsFromNetwork()
            // 失败忽略
        }
    }

    /** 加载/刷新关注列表（未登录则不触发） */
    fun loadFollowings() {
        if (!_isLoggedIn.value) return
        viewModelScope.launch {
            // Clears any earlier error before syncing so an old message is not shown while the new
            // load runs.
            _uiState.update { it.copy(isLoadingFollowings = true, followingsError = null) }
            repository.syncFollowingsFromNetwork()
                .onSuccess {
                    _uiState.update { it.copy(isLoadingFollowings = false, followingsError = null) }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            isLoadingFollowings = false,
                            followingsError = e.message ?: "加载关注列表失败"
                        )
                    }
                }
        }
    }

    /**
     * Updates the shown user and the id that drives postFlow together.
     */
    fun selectUser(user: User?) {
        _uiState.update { it.copy(selectedUser = user) }
        _selectedUserIdFlow.value = user?.id
    }

    /** 刷新关注列表（动态流由页面的 LazyPagingItems.refresh 刷新） */
    fun refresh() = loadFollowings()

    fun clearFollowingsError() {
        _uiState.update { it.copy(followingsError = null) }
    }

    // --- 抽屉相关 ---

    fun openFollowingDrawer() {
        _uiState.update { it.copy(drawerOpen = true) }
        loadDrawerFirstPage()
    }

    fun closeFollowingDrawer() {
        _uiState.update { it.copy(drawerOpen = false) }
    }

    private fun loadDrawerFirstPage() {
        viewModelScope.launch {
            // The full loading indicator appears only when the list is empty, so existing rows
            // stay visible during a reload.
            if (_uiState.value.followings.isEmpty()) {
                _uiState.update { it.copy(drawerLoading = true) }
            }
            repository.fetchAndSaveFollowingsPage(1)
                .onSuccess { page ->
                    _uiState.update {
                        it.copy(
                            drawerLoading = false,
                            drawerRefreshing = false,
                            drawerPage = page.currentPage,
                            drawerHasMorePages = page.currentPage < page.lastPage
                        )
                    }
                }
                .onFailure {
                    // A failure clears both flags but leaves drawerPage unchanged.
                    _uiState.update { it.copy(drawerLoading = false, drawerRefreshing = false) }
                }
        }
    }

    fun refreshDrawerFollowings() {
        viewModelScope.launch {
            _uiState.update { it.copy(drawerRefreshing = true) }
            repository.fetchAndSaveFollowingsPage(1)
                .onSuccess { page ->
                    _uiState.update {
                        it.copy(
                            drawerRefreshing = false,
                            drawerPage = page.currentPage,
                            drawerHasMorePages = page.currentPage < page.lastPage
                        )
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(drawerRefreshing = false) }
                }
        }
    }

    fun loadMoreDrawerFollowings() {
        val state = _uiState.value
        // Skips the call while a load-more is running or after the last page. The state read here
        // also fixes which page is requested.
        if (state.drawerLoadingMore || !state.drawerHasMorePages) return

        viewModelScope.launch {
            _uiState.update { it.copy(drawerLoadingMore = true) }
            // If drawerPage is 2 this asks for page 3, and drawerPage is then taken from the
            // page's reported currentPage.
            val nextPage = state.drawerPage + 1
            repository.fetchAndSaveFollowingsPage(nextPage)
                .onSuccess { page ->
                    _uiState.update {
                        it.copy(
                            drawerLoadingMore = false,
                            drawerPage = page.currentPage,
                            drawerHasMorePages = page.currentPage < page.lastPage
                        )
                    }
                }
                .onFailure {
                    // drawerPage stays the same, so the next call asks for the same page again.
                    _uiState.update { it.copy(drawerLoadingMore = false) }
                }
        }
    }
}

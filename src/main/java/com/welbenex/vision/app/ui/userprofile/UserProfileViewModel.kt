/*
 * Backs a user's profile screen with one UiState flow, seeded with the chosen collection and then
 * filled by three launched loads: the user, page 1 of posts and the collection list. Page loads,
 * collection switches and refreshes share one request counter, and a posts reply changes notes
 * only if its number is still the newest, so an older reply cannot overwrite a newer filter or
 * page. Collections show cached data at once and are replaced when the network list arrives.
 * Following needs a signed-in user other than the profile owner and adjusts the follower count
 * locally on success.
 */
package com.welbenex.vision.app.ui.userprofile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.cache.CollectionListCache
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 用户主页 ViewModel
 */
class UserProfileViewModel(
    application: Application,
    private val userId: String,
    initialCollectionId: Int?
) : AndroidViewModel(application) {

    private val apiService = ApiClient.apiService

    /**
     * Only this class writes state; the UI collects the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(UserProfileUiState())
    val uiState: StateFlow<UserProfileUiState> = _uiState.asStateFlow()

    /**
     * Each posts request takes the next value; its reply is applied only if this still equals that
     * value.
     */
    private var postsRequestId = 0

    init {
        // Must precede loadPosts(1), which reads selectedCollectionId synchronously to build its
        // request.
        _uiState.update { it.copy(selectedCollectionId = initialCollectionId) }
        loadUser()
        loadPosts(1)
        loadCollections()
    }

    /**
     * 加载合集列表（优先用缓存，后台刷新）
     */
    fun loadCollections() {
        // A userId that is not an integer makes this and every other loader return with state
        // unchanged.
        val uid = userId.toIntOrNull() ?: return

        // 有缓存则立即显示
        CollectionListCache.get(uid)?.let { cached ->
            _uiState.update { it.copy(collections = cached) }
        }

        viewModelScope.launch {
            apiService.getUserCollections(uid)
                .onSuccess { response ->
                    val list = response.data ?: emptyList()
                    // A null data field is cached as an empty list, so the next visit shows an
                    // empty list immediately.
                    CollectionListCache.put(uid, list)
                    _uiState.update { it.copy(collections = list) }
                }
        }
    }

    /**
     * 切换合集筛选
     */
    fun selectCollection(collectionId: Int?) {
        // Updating first lets loadPosts(1) read the new id; taking a new request number makes any
        // earlier posts reply stale.
        _uiState.update { it.copy(selectedCollectionId = collectionId) }
        loadPosts(1)
    }

    /**
     * 加载用户信息
     */
    fun loadUser() {
        val uid = userId.toIntOrNull() ?: return

        viewModelScope.launch {
            // The full loading state appears only when no profile is shown yet, so a reload keeps
            // the current profile visible.
            _uiState.update { it.copy(
                isLoading = it.user == null,
                error = null
            )}

            apiService.getUser(uid)
                .onSuccess { response ->
                    response.data?.let { user ->
                        _uiState.update {
                            it.copy(
                                user = user,
                                isFollowing = user.isFollowing == true,
                                isLoading = false
                            )
                        }
                    } ?: _uiState.update {
                        // A reply without data shows an error only if no profile was loaded
                        // before.
                        it.copy(
                            isLoading = false,
                            error = if (it.user == null) "加载失败" else null
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // A failed reload keeps an already shown profile and shows no error.
                        it.copy(
                            isLoading = false,
                            error = if (it.user == null) error.message ?: "加载失败" else null
                        )
                    }
                }
        }
    }

    /**
     * 刷新笔记列表（重置主 state 的 notes）
     */
    fun refreshPosts() {
        val uid = userId.toIntOrNull() ?: return
        // A collection switch or page load started later makes this refresh's reply stale, and
        // this refresh makes any page load still running stale.
        val requestId = ++postsRequestId

        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true, error = null) }
            // loadUser launches its own coroutine, so the profile reload runs alongside the posts
            // request instead of before it.
            loadUser()

            // Always fetches page 1 of 20 for the collection selected when the coroutine runs.
            apiService.getUserPosts(uid, 1, 20, _uiState.value.selectedCollectionId)
                .onSuccess { response ->
                    if (requestId != postsRequestId) {
                        // A stale reply only stops the refresh spinner; the newer request owns
                        // notes and the other flags.
                        _uiState.update { it.copy(isRefreshing = false) }
                        return@onSuccess
                    }
                    val data = response.data
                    val posts = data?.data ?: emptyList()
                    // With currentPage 1 and lastPage 3, hasMorePages is true; with no meta, 1 < 1
                    // makes it false.
                    val currentPage = data?.meta?.currentPage ?: 1
                    val totalPages = data?.meta?.lastPage ?: 1
                    _uiState.update {
                        it.copy(
                            notes = posts,
                            isRefreshing = false,
                            isLoading = false,
                            isLoadingMore = false,
                            isDataLoaded = true,
                            currentPage = 1,
                            hasMorePages = currentPage < totalPages
                        )
                    }
                }
                .onFailure { error ->
                    if (requestId != postsRequestId) {
                        _uiState.update { it.copy(isRefreshing = false) }
                        return@onFailure
                    }
                    _uiState.update {
                        it.copy(isRefreshing = false, isLoading = false, isLoadingMore = false, error = error.message ?: "刷新失败")
                    }
                }
        }
    }

    /**
     * 加载用户的笔记列表（滚动加载，追加到主 state notes）
     */
    private fun loadPosts(page: Int) {
        val uid = userId.toIntOrNull() ?: return
        // Captured before launching, so the request uses the filter in effect when loadPosts was
        // called.
        val collectionId = _uiState.value.selectedCollectionId
        val requestId = ++postsRequestId

        viewModelScope.launch {
            // Only a first page onto an empty list shows the full loader; a collection switch over
            // existing notes shows the load-more indicator.
            if (page == 1 && _uiState.value.notes.isEmpty()) {
                _uiState.update { it.copy(isLoading = true, error = null) }
            } else {
                _uiState.update { it.copy(isLoadingMore = true) }
            }

            apiService.getUserPosts(uid, page, 20, collectionId)
                .onSuccess { response ->
                    if (requestId != postsRequestId) return@onSuccess
                    val data = response.data
                    val posts = data?.data ?: emptyList()
                    // Without meta, the requested page stands in; page 2 then gives 2 < 1, so
                    // hasMorePages becomes false.
                    val currentPage = data?.meta?.currentPage ?: page
                    val totalPages = data?.meta?.lastPage ?: 1
                    // Page 1 replaces notes and any other page appends to them.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            notes = if (page == 1) posts else it.notes + posts,
                            isDataLoaded = true,
                            currentPage = currentPage,
                            hasMorePages = currentPage < totalPages,
                            error = null
                        )
                    }
                }
                .onFailure { error ->
                    if (requestId != postsRequestId) return@onFailure
                    // The error is shown only when there are no notes to fall back on.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            error = if (it.notes.isEmpty()) error.message ?: "加载失败" else null
                        )
                    }
                }
        }
    }

    /**
     * 加载更多笔记
     */
    fun loadMorePosts() {
        val state = _uiState.value
        // Skips when a page load is running, no pages remain, or nothing has loaded yet to
        // continue from.
        if (state.isLoadingMore || !state.hasMorePages || state.notes.isEmpty()) return
        // For example, after page 2 has loaded this requests page 3.
        loadPosts(state.currentPage + 1)
    }

    /**
     * 关注/取关
     */
    fun toggleFollow(onNavigateToLogin: () -> Unit) {
        val uid = userId.toIntOrNull() ?: return

        viewModelScope.launch {
            // A null stored user sends the caller to login through the callback.
            val currentUser = UserStore.getUser()
            if (currentUser == null) {
                onNavigateToLogin()
                return@launch
            }

            // Following yourself is ignored.
            if (currentUser.id == uid) return@launch

            _uiState.update { it.copy(followLoading = true) }

            // Read before the request; it picks follow or unfollow and the direction of the count
            // change.
            val wasFollowing = _uiState.value.isFollowing
            val result = if (wasFollowing) {
                apiService.unfollowUser(uid)
            } else {
                apiService.followUser(uid)
            }

            // Cleared before checking the result, so a failure also ends the spinner and leaves
            // the follow state unchanged.
            _uiState.update { it.copy(followLoading = false) }

            result.onSuccess {
                // Unfollowing with 10 followers gives 9; coerceAtLeast(0) keeps a count of 0 from
                // going to -1.
                _uiState.update {
                    it.copy(
                        isFollowing = !wasFollowing,
                        user = it.user?.let { user ->
                            user.copy(
                                followerCount = (user.followerCount + if (wasFollowing) -1 else 1).coerceAtLeast(0),
                                isFollowing = !wasFollowing
                            )
                        }
                    )
                }
            }
        }
    }
}

package com.welbenex.vision.app.ui.followlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Keeps the paged following and followers lists of one user, one per tab, in a single immutable
 * state flow; every change is made by copying the state inside _uiState.update.
 */
class FollowListViewModel(
    application: Application,
    private val userId: String,
    initialTab: Int = 0
) : AndroidViewModel(application) {

    private val apiService: ApiService = ApiClient.apiService

    /**
     * initialTab sets only selectedTab, so both lists start empty and the init block fetches the
     * first page of that tab.
     */
    private val _uiState = MutableStateFlow(FollowListUiState(selectedTab = initialTab))
    val uiState: StateFlow<FollowListUiState> = _uiState.asStateFlow()

    /**
     * userId is parsed again on each access; a non-numeric id gives null, every load function then
     * returns at once, and the state keeps its defaults.
     */
    private val uid: Int? get() = userId.toIntOrNull()

    init {
        loadCurrentTab()
    }

    fun selectTab(tab: Int) {
        // Going back to a tab whose list already has rows does not fetch it again; refresh does
        // that.
        _uiState.update { it.copy(selectedTab = tab) }
        loadCurrentTab()
    }

    fun setSelectedTab(tab: Int) = selectTab(tab)

    // Loads the first page of the selected tab only if it has not been loaded yet.
    private fun loadCurrentTab() {
        // A tab value that matches neither constant matches no branch, so nothing loads.
        when (_uiState.value.selectedTab) {
            FOLLOW_LIST_TAB_FOLLOWING -> {
                // A first page that came back empty leaves the list empty, so selecting this tab
                // again requests it once more.
                if (_uiState.value.followings.isEmpty() && !_uiState.value.followingsLoading) {
                    loadFollowings(true)
                }
            }
            FOLLOW_LIST_TAB_FOLLOWERS -> {
                if (_uiState.value.followers.isEmpty() && !_uiState.value.followersLoading) {
                    loadFollowers(true)
                }
            }
        }
    }

    /**
     * With firstPage true this requests page 1 and replaces the list; with the default false it
     * requests followingsPage + 1 and appends to the list.
     */
    fun loadFollowings(firstPage: Boolean = false) {
        val id = uid ?: return
        viewModelScope.launch {
            // followingsPage holds the last loaded page
            val page = if (firstPage) 1 else _uiState.value.followingsPage + 1
            // When rows are already shown, a first-page reload sets refreshing instead of loading,
            // so the screen can keep the old rows until the reply arrives.
            if (firstPage) {
                _uiState.update {
                    it.copy(
                        followingsPage = 1,
                        followingsLoading = it.followings.isEmpty(),
                        followingsRefreshing = it.followings.isNotEmpty(),
                        errorMessage = null
                    )
                }
            } else {
                _uiState.update { it.copy(followingsLoadingMore = true, errorMessage = null) }
            }

            // Page size is fixed at 20, and the call's Result is handled by the onSuccess and
            // onFailure branches.
            apiService.getUserFollowings(id, page, 20)
                .onSuccess { response ->
                    val data = response.data
                    val users = data?.data ?: emptyList()
                    val meta = data?.meta
                    // For example, currentPage 2 with lastPage 3 gives true, while 3 of 3 gives
                    // false; a reply with no meta also gives false, which stops loadMore.
                    val hasMore = meta != null && meta.currentPage < meta.lastPage
                    _uiState.update {
                        it.copy(
                            followings = if (firstPage) users else it.followings + users,
                            followingsPage = if (firstPage) 1 else it.followingsPage + 1,
                            followingsHasMore = hasMore,
                            followingsLoading = false,
                            followingsRefreshing = false,
                            followingsLoadingMore = false,
                            followingsDataLoaded = true
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the list and page counter stay as they were, so the next
                        // loadMore asks for the same page again; errorMessage takes the error's
                        // message or a fixed fallback text.
                        it.copy(
                            followingsLoading = false,
                            followingsRefreshing = false,
                            followingsLoadingMore = false,
                            errorMessage = error.message ?: "加载失败"
                        )
                    }
                }
        }
    }

    /**
     * Works like loadFollowings, step for step, but on the followers fields of the state.
     */
    fun loadFollowers(firstPage: Boolean = false) {
        val id = uid ?: return
        viewModelScope.launch {
            // followersPage holds the last loaded page
            val page = if (firstPage) 1 else _uiState.value.followersPage + 1
            if (firstPage) {
                _uiState.update {
                    it.copy(
                        followersPage = 1,
                        followersLoading = it.followers.isEmpty(),
                        followersRefreshing = it.followers.isNotEmpty(),
                        errorMessage = null
                    )
                }
            } else {
                _uiState.update { it.copy(followersLoadingMore = true, errorMessage = null) }
            }

            apiService.getUserFollowers(id, page, 20)
                .onSuccess { response ->
                    val data = response.data
                    val users = data?.data ?: emptyList()
                    val meta = data?.meta
                    // A reply with currentPage below lastPage keeps followersHasMore true, so
                    // scrolling can ask for the next page.
                    val hasMore = meta != null && meta.currentPage < meta.lastPage
                    _uiState.update {
                        it.copy(
                            followers = if (firstPage) users else it.followers + users,
                            followersPage = if (firstPage) 1 else it.followersPage + 1,
                            followersHasMore = hasMore,
                            followersLoading = false,
                            followersRefreshing = false,
                            followersLoadingMore = false,
                            followersDataLoaded = true
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            followersLoading = false,
                            followersRefreshing = false,
                            followersLoadingMore = false,
                            errorMessage = error.message ?: "加载失败"
                        )
                    }
                }
        }
    }

    fun refresh() {
        // Reloads page 1 of the current tab without checking the loading flags, unlike
        // loadCurrentTab.
        when (_uiState.value.selectedTab) {
            FOLLOW_LIST_TAB_FOLLOWING -> loadFollowings(true)
            FOLLOW_LIST_TAB_FOLLOWERS -> loadFollowers(true)
        }
    }

    fun loadMore() {
        when (_uiState.value.selectedTab) {
            // Calls are ignored while a next-page load is running or after the server reported the
            // last page; a running first-page load is not checked here.
            FOLLOW_LIST_TAB_FOLLOWING -> if (_uiState.value.followingsHasMore && !_uiState.value.followingsLoadingMore) {
                loadFollowings(false)
            }
            FOLLOW_LIST_TAB_FOLLOWERS -> if (_uiState.value.followersHasMore && !_uiState.value.followersLoadingMore) {
                loadFollowers(false)
            }
        }
    }

    fun toggleFollow(user: User, onNeedLogin: () -> Unit) {
        val targetId = user.id
        // A null isFollowing counts as not following, so the follow request is sent.
        val wasFollowing = user.isFollowing == true
        viewModelScope.launch {
            // Only one user id is held here, so a second toggle that starts before the first ends
            // replaces the marker.
            _uiState.update { it.copy(followLoadingUserId = targetId) }

            val result = if (wasFollowing) {
                apiService.unfollowUser(targetId)
            } else {
                apiService.followUser(targetId)
            }

            // The marker is cleared before the result is checked, so it ends on success and on
            // failure alike.
            _uiState.update { it.copy(followLoadingUserId = null) }
            result.onSuccess {
                updateUserFollowState(targetId, !wasFollowing)
            }.onFailure { error ->
                if (error.message?.contains("401") == true) {
                    onNeedLogin()
                }
            }
        }
    }

    /**
     * This userId parameter hides the class property. The user is matched by id in both lists,
     * because the same user can appear in both.
     */
    private fun updateUserFollowState(userId: Int, isFollowing: Boolean) {
        _uiState.update { state ->
            state.copy(
                followings = state.followings.map { if (it.id == userId) it.copy(isFollowing = isFollowing) else it },
                followers = state.followers.map { if (it.id == userId) it.copy(isFollowing = isFollowing) else it }
            )
        }
    }

    class Factory(
        private val application: Application,
        private val userId: String,
        private val initialTab: Int = 0
    ) : ViewModelProvider.Factory {
        /**
         * The constructor arguments are passed in here; modelClass is not checked, and the result
         * is cast to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return FollowListViewModel(application, userId, initialTab) as T
        }
    }
}

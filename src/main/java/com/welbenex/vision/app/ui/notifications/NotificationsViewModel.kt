/*
 * Drives a paged notifications list from NotificationsRepository and exposes it as one
 * NotificationsUiState flow. Creation and refresh fetch page 1 and replace the list, while
 * loadMore appends the next page, using the page field as the number to fetch next. A click marks
 * the item read in the background and, by notification type, sets navigation targets in the state,
 * which stay there until clearNavigation nulls them. Every change goes through _uiState.update, so
 * each coroutine result is merged into the latest state.
 */
package com.welbenex.vision.app.ui.notifications

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.Notification
import com.welbenex.vision.app.data.model.PostStatsMetric
import com.welbenex.vision.app.data.repository.NotificationsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NotificationsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = NotificationsRepository.getInstance(application)

    private val _uiState = MutableStateFlow(NotificationsUiState())
    val uiState: StateFlow<NotificationsUiState> = _uiState.asStateFlow()

    /**
     * Starts the first fetch as soon as the view model is created, so the screen gets data without
     * any call from the UI.
     */
    init {
        load(firstPage = true)
    }

    fun refresh() {
        load(firstPage = true)
    }

    fun loadMore() {
        val current = _uiState.value
        // Returns when no further pages exist or any kind of load is running, so the same page
        // number is not requested twice at once.
        if (!current.hasMore || current.isLoadingMore || current.isLoading || current.isRefreshing) return
        load(firstPage = false)
    }

    private fun load(firstPage: Boolean) {
        viewModelScope.launch {
            val current = _uiState.value
            // page holds the next page to fetch, not the last one loaded: after the first success
            // it is 2, so loadMore asks for page 2 and then moves it to 3.
            val requestedPage = if (firstPage) 1 else current.page
            if (firstPage) {
                // An empty list shows the full loading state, while a list already on screen shows
                // refresh instead and keeps its old items until the new page 1 replaces them.
                _uiState.update {
                    it.copy(
                        isLoading = it.notifications.isEmpty(),
                        isRefreshing = it.notifications.isNotEmpty(),
                        error = null
                    )
                }
            } else {
                _uiState.update { it.copy(isLoadingMore = true, error = null) }
            }

            repository.getNotifications(page = requestedPage, pageSize = 20)
                .onSuccess { result ->
                    _uiState.update {
                        // A first-page load replaces the list and resets page to 2, while a later
                        // load appends its items and advances page by one. isDataLoaded stays true
                        // after any later failure, because the failure branch leaves it alone.
                        it.copy(
                            notifications = if (firstPage) {
                                result.notifications
                            } else {
                                it.notifications + result.notifications
                            },
                            page = if (firstPage) 2 else it.page + 1,
                            hasMore = result.hasMore,
                            isLoading = false,
                            isRefreshing = false,
                            isLoadingMore = false,
                            isDataLoaded = true
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // All three loading flags are cleared whichever kind of load ran. The list
                        // and page are kept, and error falls back to a fixed message when the
                        // exception has none.
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isLoadingMore = false,
                            error = error.message ?: "加载失败"
                        )
                    }
                }
        }
    }

    fun onNotificationClick(notification: Notification) {
        viewModelScope.launch {
            // Runs on its own; navigation below does not wait for it. The item is flagged read once
            // the server accepts, as markAllAsRead does.
            repository.markAsRead(notification.id).onSuccess {
                _uiState.update { state ->
                    state.copy(
                        notifications = state.notifications.map {
                            if (it.id == notification.id) it.copy(isRead = true) else it
                        }
                    )
                }
            }
        }

        // Only a post stats target or a sender id is set. A post target needs one of the four post
        // types plus both a postId and a known metric, and a sender id needs the follow type. Any
        // other type just gets the read request.
        when (notification.type) {
            "like", "reply", "comment", "favorite" -> {
                val postId = notification.data?.postId
                val metric = PostStatsMetric.fromNotificationType(notification.type)
                if (postId != null && metric != null) {
                    _uiState.update {
                        it.copy(
                            navigateToPostStatsId = postId,
                            navigateToPostStatsMetric = metric.apiValue
                        )
                    }
                }
            }
            "follow" -> {
                val senderId = notification.sender?.id?.toString()
                if (senderId != null) {
                    _uiState.update {
                        it.copy(navigateToUserId = senderId)
                    }
                }
            }
        }
    }

    /**
     * On failure the items keep their read flags and only error is set.
     */
    fun markAllAsRead() {
        viewModelScope.launch {
            repository.markAllAsRead()
                .onSuccess {
                    _uiState.update { state ->
                        state.copy(
                            notifications = state.notifications.map { it.copy(isRead = true) },
                            error = null
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(error = error.message ?: "全部已读失败") }
                }
        }
    }

    /**
     * Nulls all three navigation targets together; until this runs, uiState keeps holding the last
     * target that was set.
     */
    fun clearNavigation() {
        _uiState.update {
            it.copy(
                navigateToPostStatsId = null,
                navigateToPostStatsMetric = null,
                navigateToUserId = null
            )
        }
    }
}

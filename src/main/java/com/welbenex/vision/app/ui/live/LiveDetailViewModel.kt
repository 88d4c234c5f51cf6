/*
 * Drives a live-stream detail screen that pages through a list of streams, keeping all screen data
 * in one immutable LiveDetailUiState that is replaced via copy inside a StateFlow. A screen enters
 * through loadFromDeepLink, which fetches one stream and hands it to load, or calls load directly
 * with a prepared list; setCurrentIndex then moves between entries. Each time the current entry
 * changes, its detail is fetched again and a single polling job reloads comments while the
 * stream's status is "live". Comments, likes and follows change the state at once and are then
 * confirmed or rolled back when the API call finishes.
 */
package com.welbenex.vision.app.ui.live

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.Live
import com.welbenex.vision.app.data.model.LiveComment
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LiveDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val api: ApiService = ApiClient.apiService

    private val _uiState = MutableStateFlow(LiveDetailUiState())
    val uiState: StateFlow<LiveDetailUiState> = _uiState.asStateFlow()

    /**
     * Computed on every read from the latest state, so it is null when the list is empty or
     * currentIndex is out of range.
     */
    val currentLive: Live? get() = _uiState.value.lives.getOrNull(_uiState.value.currentIndex)

    /**
     * Holds at most one comment-polling coroutine; it is cancelled on a non-live entry, when the
     * server reports the stream ended, in markLiveEnded and in onCleared.
     */
    private var pollJob: Job? = null

    fun loadFromDeepLink(liveId: Int) {
        // Non-positive ids are reported as not found without making a request.
        if (liveId <= 0) {
            _uiState.update { it.copy(isNotFound = true) }
            return
        }

        // Resetting isNotFound here lets a retry clear the flag left by an earlier failed attempt.
        _uiState.update { it.copy(isLoading = true, isNotFound = false) }
        viewModelScope.launch {
            api.getLiveDetail(liveId)
                .onSuccess { response ->
                    val live = response.data
                    if (live == null) {
                        _uiState.update { it.copy(isLoading = false, isNotFound = true) }
                    } else {
                        _uiState.update { it.copy(isLoading = false) }
                        // Wraps the single result in a one-item list; load then starts its own
                        // refreshLiveDetail request for the same id.
                        load(liveId, listOf(live))
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Any failure, not only a missing record, is shown as not found, along
                        // with the error's message or a fixed fallback text.
                        it.copy(
                            isLoading = false,
                            isNotFound = true,
                            errorMessage = error.message ?: "获取直播详情失败",
                        )
                    }
                }
        }
    }

    fun load(liveId: Int, lives: List<Live>) {
        // An id absent from the list falls back to index 0, so with ids [7, 9] and liveId 5 the
        // screen shows 7, and the later refresh for 5 is dropped by the currentLive check in
        // refreshLiveDetail.
        val index = lives.indexOfFirst { it.id == liveId }.coerceAtLeast(0)
        // An empty list gives null here, which leaves likeCount 0, isEnded true and endReason
        // null.
        val live = lives.getOrNull(index)
        _uiState.update {
            it.copy(
                lives = lives,
                currentIndex = index,
                likeCount = live?.likeCount ?: 0,
                isFollowing = live?.isFollowing ?: live?.user?.isFollowing ?: false,
                isEnded = live?.status != "live",
                endReason = live?.status?.takeIf { s -> s != "live" },
            )
        }

        // viewerId is set before the refresh starts; toggleFollow depends on it and refuses to act
        // while it is null.
        viewModelScope.launch {
            val viewerId = UserStore.getUser()?.id
            _uiState.update { it.copy(viewerId = viewerId) }
            refreshLiveDetail(liveId)
        }

        // Only a live stream gets comment polling and a recorded view; otherwise any polling left
        // over from a previous stream is stopped.
        if (live?.status == "live") {
            startCommentPolling(liveId)
            viewModelScope.launch { api.recordLiveView(liveId) }
        } else {
            pollJob?.cancel()
        }
    }

    fun setCurrentIndex(index: Int) {
        val lives = _uiState.value.lives
        // Re-selecting the current index does nothing, and an index outside the list is ignored on
        // the next line.
        if (index == _uiState.value.currentIndex) return

        val live = lives.getOrNull(index) ?: return
        val isLive = live.status == "live"
        _uiState.update {
            it.copy(
                currentIndex = index,
                comments = emptyList(),
                likeCount = live.likeCount,
                isFollowing = live.isFollowing ?: live.user?.isFollowing ?: false,
                isEnded = !isLive,
                endReason = live.status?.takeIf { s -> s != "live" },
            )
        }

        if (isLive) {
            startCommentPolling(live.id)
            viewModelScope.launch { api.recordLiveView(live.id) }
        } else {
            pollJob?.cancel()
        }
        // Runs whatever the cached status is, so a stream the server now reports as ended stops
        // polling.
        viewModelScope.launch { refreshLiveDetail(live.id) }
    }

    // Reloads the comment list every 30 seconds while the stream is live.
    private fun startCommentPolling(liveId: Int) {
        // Cancelling first guarantees one loop at a time when the user switches streams.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            // Comments are fetched immediately, then after each 30-second wait; cancellation ends
            // the loop during the delay or at the isActive check.
            while (isActive) {
                fetchComments(liveId)
                delay(30_000)
            }
        }
    }

    private suspend fun refreshLiveDetail(liveId: Int) {
        api.getLiveDetail(liveId)
            .onSuccess { response ->
                val live = response.data ?: return@onSuccess
                // Discards the response if the user has moved to another stream while the request
                // was in flight, so stale data cannot overwrite the new entry.
                if (currentLive?.id != liveId) return@onSuccess
                _uiState.update {
                    val list = it.lives.toMutableList()
                    if (it.currentIndex in list.indices) {
                        // The list is rebuilt inside update from that state's currentIndex,
                        // keeping the cached entry in step with the server copy.
                        list[it.currentIndex] = live
                    }
                    it.copy(
                        lives = list,
                        likeCount = live.likeCount,
                        isFollowing = live.isFollowing ?: live.user?.isFollowing ?: false,
                        isEnded = live.status != "live",
                        endReason = live.status?.takeIf { s -> s != "live" },
                    )
                }
                if (live.status != "live") {
                    pollJob?.cancel()
                }
            }
            .onFailure { error ->
                _uiState.update {
                    // On failure only errorMessage changes; the cached stream and flags stay as
                    // they were.
                    it.copy(errorMessage = error.message ?: "获取直播详情失败")
                }
            }
    }

    /**
     * Replaces the current entry with transform's result and sets likeCount from it, so the list
     * and the top-level count agree; does nothing when there is no current entry.
     */
    private fun updateCurrentLive(transform: (Live) -> Live) {
        val state = _uiState.value
        val current = state.lives.getOrNull(state.currentIndex) ?: return
        val updated = transform(current)
        val list = state.lives.toMutableList()
        list[state.currentIndex] = updated
        _uiState.update { it.copy(lives = list, likeCount = updated.likeCount) }
    }

    private suspend fun fetchComments(liveId: Int) {
        _uiState.update { it.copy(isCommentsLoading = true) }
        // Called with arguments 1 and 50; on success the whole comment list is replaced, so a
        // pending comment shown locally stays only if the server returns it.
        api.getLiveComments(liveId, 1, 50)
            .onSuccess { resp ->
                val comments = resp.data?.data ?: emptyList()
                _uiState.update { it.copy(comments = comments, isCommentsLoading = false) }
            }
            .onFailure {
                _uiState.update { it.copy(isCommentsLoading = false) }
            }
    }

    fun submitComment(content: String) {
        val liveId = currentLive?.id ?: return
        if (content.isBlank()) return

        viewModelScope.launch {
            val user = UserStore.getUser()
            // Temporary negative id for the optimistic comment, below every id already shown.
            val pendingId = ((_uiState.value.comments.minOfOrNull { it.id } ?: 0) - 1).coerceAtMost(-1)
            val pending = LiveComment(
                id = pendingId,
                liveId = liveId,
                userId = user?.id,
                content = content,
                status = "approved",
                user = user,
            )

            _uiState.update {
                // The pending comment shows at once and isSubmitting is true until the request
                // finishes.
                it.copy(comments = it.comments + pending, isSubmitting = true)
            }

            api.postLiveComment(liveId, content)
                .onSuccess { resp ->
                    val saved = resp.data
                    _uiState.update {
                        val replaced = if (saved != null) {
                            // Swaps the pending entry for the server's saved comment by matching
                            // the temporary id; if the server returns no data, the pending entry
                            // stays.
                            it.comments.map { c -> if (c.id == pendingId) saved else c }
                        } else {
                            it.comments
                        }
                        it.copy(comments = replaced, isSubmitting = false)
                    }
                }
                .onFailure { err ->
                    _uiState.update {
                        it.copy(
                            comments = it.comments.filterNot { c -> c.id == pendingId },
                            isSubmitting = false,
                            toastMessage = err.message ?: "发表评论失败",
                        )
                    }
                }
        }
    }

    fun likeLive() {
        val live = currentLive ?: return
        // With both counts at 10, this sets the state to 11, and the next line sets the entry to
        // 11 and copies that 11 back into likeCount.
        _uiState.update { it.copy(likeCount = it.likeCount + 1) }
        updateCurrentLive { it.copy(likeCount = it.likeCount + 1) }
        viewModelScope.launch {
            api.likeLive(live.id)
                .onSuccess { count ->
                    updateCurrentLive { current -> current.copy(likeCount = count) }
                }
                .onFailure {
                    // On failure the entry's count is reduced by one, never below 0, and likeCount
                    // follows it through updateCurrentLive.
                    updateCurrentLive { current ->
                        current.copy(likeCount = (current.likeCount - 1).coerceAtLeast(0))
                    }
                }
        }
    }

    fun toggleFollow() {
        val live = currentLive ?: return
        // Streams without a positive owner id cannot be followed.
        val targetUserId = live.userId?.takeIf { it > 0 } ?: return
        val viewerId = _uiState.value.viewerId

        if (viewerId == null) {
            _uiState.update { it.copy(toastMessage = "请先登录") }
            return
        }
        // Following yourself is ignored, and so is a tap while a previous follow request is still
        // pending.
        if (viewerId == targetUserId || _uiState.value.followLoading) return

        // The prior flag decides whether to call follow or unfollow and is restored if the request
        // fails.
        val previous = _uiState.value.isFollowing
        _uiState.update {
            it.copy(isFollowing = !previous, followLoading = true)
        }
        // The flag is mirrored into the entry and, when present, its nested user so that a later
        // refresh or page switch shows the same value.
        updateCurrentLive { current ->
            current.copy(
                user = current.user?.copy(isFollowing = !previous),
                isFollowing = !previous,
            )
        }

        viewModelScope.launch {
            val result = if (previous) {
                api.unfollowUser(targetUserId)
            } else {
                api.followUser(targetUserId)
            }

            result.onSuccess {
                // Success only clears the loading flag because the new value was already applied.
                _uiState.update { it.copy(followLoading = false) }
            }.onFailure { err ->
                _uiState.update {
                    // Rollback restores the previous flag and shows the error or a fallback text
                    // chosen by the direction of the attempted change.
                    it.copy(
                        isFollowing = previous,
                        followLoading = false,
                        toastMessage = err.message ?: if (previous) "取消关注失败" else "关注失败",
                    )
                }
                updateCurrentLive { current ->
                    current.copy(
                        user = current.user?.copy(isFollowing = previous),
                        isFollowing = previous,
                    )
                }
            }
        }
    }

    fun markLiveEnded(reason: String? = null) {
        pollJob?.cancel()
        _uiState.update {
            it.copy(
                isEnded = true,
                endReason = reason ?: it.endReason ?: "ended",
            )
        }
    }

    fun clearToastMessage() {
        // Clearing the message after it has been shown keeps the same toast from appearing again.
        _uiState.update { it.copy(toastMessage = null) }
    }

    override fun onCleared() {
        super.onCleared()
        pollJob?.cancel()
    }
}

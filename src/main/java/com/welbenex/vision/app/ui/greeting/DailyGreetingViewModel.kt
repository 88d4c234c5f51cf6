/*
 * Drives a daily greeting check-in screen by fetching the current greeting and keeping its post's
 * like, collect and comment figures in one immutable state object, exposed as a read-only
 * StateFlow. load must run first, because every action reads greeting and its videoPost from state
 * and returns silently while either is null. The like and collect toggles change state before the
 * network call and restore the captured values if the call fails. Comments start as the greeting's
 * featured list and are then replaced by the post's first comment page. Toast and error fields
 * stay set until the matching clear method is called.
 */
package com.welbenex.vision.app.ui.greeting

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.PostCommentRequest
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DailyGreetingViewModel(application: Application) : AndroidViewModel(application) {

    private val apiService: ApiService = ApiClient.apiService

    /**
     * All changes go through update with copy, so coroutines that finish in any order each apply
     * their change to the latest value.
     */
    private val _uiState = MutableStateFlow(DailyGreetingUiState())
    val uiState: StateFlow<DailyGreetingUiState> = _uiState.asStateFlow()

    fun load(id: Int? = null) {
        viewModelScope.launch {
            // Any earlier error is cleared here, but the old greeting and counters stay in place
            // until the response arrives.
            _uiState.update { it.copy(isLoading = true, loadError = null) }
            val res = apiService.getDailyGreetingCurrent(id)
            if (res.isSuccess) {
                val data = res.getOrNull()?.data
                // A successful response with no data is shown as an error and drops any greeting
                // shown before.
                if (data == null) {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            loadError = "暂无打卡内容",
                            greeting = null
                        )
                    }
                } else {
                    // Without a video post the counters fall back to zero, except commentCount,
                    // which uses the featured comment count. For example, 3 featured comments give
                    // a count of 3.
                    val vp = data.videoPost
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            loadError = null,
                            greeting = data,
                            likeCount = vp?.likeCount ?: 0,
                            collectCount = vp?.collectCount ?: 0,
                            commentCount = vp?.commentCount ?: data.featuredComments.size,
                            isLiked = vp?.isLiked ?: false,
                            isCollected = vp?.isCollected ?: false,
                            comments = data.featuredComments,
                        )
                    }
                    // Only a post id allows fetching the full comment list; without one, the
                    // featured comments stay.
                    if (vp != null) {
                        loadComments(vp.id)
                    }
                }
            }
            // A failure only stops loading and sets the message, so a greeting loaded earlier
            // stays visible.
            res.exceptionOrNull()?.let { e ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        loadError = e.message ?: "加载失败"
                    )
                }
            }
        }
    }

    fun toggleLike() {
        val data = _uiState.value.greeting ?: return
        val post = data.videoPost ?: return
        // These are captured before the change so that a failure can restore exactly this state.
        // For example, an unliked post with 5 likes becomes liked with 6 at once; if the request
        // fails, it goes back to unliked with 5 and shows a toast.
        val liked = _uiState.value.isLiked
        val before = _uiState.value.likeCount
        _uiState.update {
            it.copy(
                isLiked = !it.isLiked,
                likeCount = if (!it.isLiked) it.likeCount + 1 else (it.likeCount - 1).coerceAtLeast(0)
            )
        }
        viewModelScope.launch {
            // The call is chosen from the value before the toggle: a post that was liked gets
            // unliked.
            val res = if (liked) apiService.unlikePost(post.id) else apiService.likePost(post.id)
            res.exceptionOrNull()?.let { e ->
                _uiState.update {
                    it.copy(
                        isLiked = liked,
                        likeCount = before,
                        toastMessage = e.message ?: "点赞失败"
                    )
                }
            }
        }
    }

    fun toggleCollect() {
        val data = _uiState.value.greeting ?: return
        val post = data.videoPost ?: return
        // This follows the same capture, change and restore-on-failure pattern as toggleLike,
        // using the favorite endpoints.
        val collected = _uiState.value.isCollected
        val before = _uiState.value.collectCount
        _uiState.update {
            it.copy(
                isCollected = !it.isCollected,
                collectCount = if (!it.isCollected) it.collectCount + 1 else (it.collectCount - 1).coerceAtLeast(0)
            )
        }
        viewModelScope.launch {
            val res = if (collected) apiService.unfavoritePost(post.id) else apiService.favoritePost(post.id)
            res.exceptionOrNull()?.let { e ->
                _uiState.update {
                    it.copy(
                        isCollected = collected,
                        collectCount = before,
                        toastMessage = e.message ?: "收藏失败"
                    )
                }
            }
        }
    }

    /**
     * This fetches page 1 with 20 items. A failure only clears the loading flag and keeps the
     * comments already shown.
     */
    private fun loadComments(postId: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingComments = true) }
            val res = apiService.getPostComments(postId, 1, 20)
            res.exceptionOrNull()?.let {
                _uiState.update { s -> s.copy(isLoadingComments = false) }
                return@launch
            }
            val body = res.getOrNull()
            val list = body?.data?.data ?: emptyList()
            _uiState.update {
                it.copy(
                    isLoadingComments = false,
                    comments = list,
                    commentCount = it.commentCount.coerceAtLeast(list.size)
                )
            }
        }
    }

    fun addComment(content: String) {
        val data = _uiState.value.greeting ?: return
        val post = data.videoPost ?: return
        // For example, "  hi " is sent as "hi". Input that is only whitespace sets addCommentError
        // and sends no request.
        val text = content.trim()
        if (text.isBlank()) {
            _uiState.update { it.copy(addCommentError = "评论不能为空") }
            return
        }
        _uiState.update { it.copy(addCommentError = null) }
        viewModelScope.launch {
            val res = apiService.postComment(post.id, PostCommentRequest(text))
            if (res.isSuccess) {
                _uiState.update {
                    it.copy(
                        commentCount = it.commentCount + 1,
                        toastMessage = "评论成功"
                    )
                }
                loadComments(post.id)
            }
            res.exceptionOrNull()?.let { e ->
                _uiState.update {
                    // The failure goes to addCommentError rather than toastMessage. It is cleared
                    // by clearAddCommentError or by the next attempt.
                    it.copy(addCommentError = e.message ?: "评论失败")
                }
            }
        }
    }

    fun clearAddCommentError() {
        _uiState.update { it.copy(addCommentError = null) }
    }

    fun clearToastMessage() {
        _uiState.update { it.copy(toastMessage = null) }
    }

    /** 分享打卡内容时上报 behavior（复制链接不上报） */
    fun reportGreetingCheckinShare(greetingId: Int, shareChannel: String) {
        if (shareChannel == "copy_link") return
        // The result is not checked, so a failed report changes no state.
        viewModelScope.launch {
            apiService.reportBehavior(
                "daily_greeting_checkin",
                "App\\Models\\DailyGreeting",
                greetingId,
                mapOf("share_channel" to shareChannel),
            )
        }
    }
}

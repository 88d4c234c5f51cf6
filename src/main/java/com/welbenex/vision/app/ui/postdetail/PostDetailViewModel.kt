/*
 * Drives the post detail screen by holding one immutable PostDetailUiState in a StateFlow, and
 * every action replaces it through update. Loading shows a cached post from the post repository
 * first. In that same coroutine it then refreshes the post from the network and fetches the first
 * page of comments. The like, favorite, follow and comment-like toggles change the state at once,
 * write the new value to the cache where a repository supports it, call the API, and restore the
 * old values if the call fails. New comments appear as placeholders with a fixed id, which a
 * comment reload replaces or a failure removes.
 */
package com.welbenex.vision.app.ui.postdetail

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostCommentRequest
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.data.repository.MyFavoritesRepository
import com.welbenex.vision.app.data.repository.MyNotesRepository
import com.welbenex.vision.app.data.repository.PostRepository
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.util.ImageSaveUtil

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 帖子详情页 ViewModel
 */
class PostDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Single source of truth for the screen. Every write goes through update, so coroutines
     * finishing in any order each apply their change to the latest value instead of overwriting
     * one another.
     */
    private val _uiState = MutableStateFlow(PostDetailUiState())
    /**
     * Read-only view for the UI, so only this class can change the state.
     */
    val uiState: StateFlow<PostDetailUiState> = _uiState.asStateFlow()

    /**
     * Direct API access for comments, toggles, reports and deletion, while the post itself is
     * loaded through the repository.
     */
    private val apiService: ApiService = ApiClient.apiService
    /**
     * Holds the cached post rows. The toggles write here before calling the server, so the cache
     * matches the optimistic UI, and write again to roll back on failure.
     */
    private val postRepository = PostRepository.getInstance(application)
    /**
     * Used only by deletePost, to drop the deleted post from the user's notes.
     */
    private val myNotesRepository = MyNotesRepository.getInstance(application)
    /**
     * Used only by toggleCollect, when the screen was opened with the "my_favorites" origin.
     */
    private val myFavoritesRepository = MyFavoritesRepository.getInstance(application)

    /**
     * Parsed id of the last post requested through loadPostDetail.
     */
    private var currentPostId: Int? = null
    /**
     * Origin tag given to loadPostDetail. toggleCollect compares it with "my_favorites" to decide
     * whether a confirmed unfavorite also deletes the local favorites row.
     */
    private var fromSource: String? = null

    /**
     * 加载帖子详情
     * 逻辑：
     * 1. 先尝试从 Room 缓存读取，有则立即显示
     * 2. 同时从网络拉取最新数据，更新缓存和 UI
     * 3. 如果缓存没有，等待网络返回后显示
     */
    fun loadPostDetail(postId: String, from: String? = null) {
        // A non-numeric id such as "abc" ends the call before any state changes, so no loading
        // indicator appears.
        val id = postId.toIntOrNull() ?: return
        currentPostId = id
        fromSource = from

        // The cache read, network refresh and comment load run in sequence in one coroutine.
        // Comments therefore start loading only after the post refresh has returned, whether it
        // succeeded or failed.
        viewModelScope.launch {
            // isLoading is cleared by whichever comes first: the cache hit, or the network success
            // or failure.
            _uiState.update { it.copy(isLoading = true) }

            // 1. 先尝试从缓存读取
            val cachedPost = postRepository.getPostDetailOnce(id)
            // On a cache miss nothing is shown yet, and the spinner stays until
            // loadPostFromNetwork reports a result.
            if (cachedPost != null) {
                // 获取当前登录用户ID
                val currentUser = UserStore.getUser()
                // With no logged-in user the id is null, so isOwner is false whatever the author
                // id is.
                val currentUserId = currentUser?.id
                // 判断是否为当前用户自己的帖子
                val isOwner = currentUserId != null && cachedPost.user.id == currentUserId
                // 立即显示缓存数据
                _uiState.update {
                    // The author's follow flag is nullable, and comparing it with true maps null
                    // to not following.
                    it.copy(
                        post = cachedPost,
                        isLoading = false,
                        isFollowing = cachedPost.user.isFollowing == true,
                        isOwnPost = isOwner,
                        currentUserId = currentUserId
                    )
                }
                Log.d(TAG, "从缓存加载帖子详情: postId=$postId, isOwner=$isOwner")
            }

            // 2. 从网络拉取最新数据
            loadPostFromNetwork(id)

            // 3. 加载评论列表
            loadComments(id)
        }
    }

    /**
     * Replaces the post in the state with the server copy and recomputes ownership and the follow
     * flag the same way as the cache path, so both renders agree. A failure shows a message only
     * when no cached post is on screen.
     */
    private suspend fun loadPostFromNetwork(postId: Int) {
        // refreshPostDetail returns a Result, and only the branch matching its outcome runs.
        postRepository.refreshPostDetail(postId)
            .onSuccess { post ->
                // 获取当前登录用户ID
                val currentUser = UserStore.getUser()
                val currentUserId = currentUser?.id
                // 判断是否为当前用户自己的帖子
                val isOwner = currentUserId != null && post.user.id == currentUserId
                _uiState.update {
                    it.copy(
                        post = post,
                        isLoading = false,
                        isFollowing = post.user.isFollowing == true,
                        isOwnPost = isOwner,
                        currentUserId = currentUserId
                    )
                }
                Log.d(TAG, "从网络更新帖子详情: postId=$postId")
            }
            .onFailure { e ->
                Log.e(TAG, "loadPostFromNetwork 失败: postId=$postId", e)
                // A failure after a cache hit stays silent: the cached post stays on screen and
                // only the spinner is cleared.
                _uiState.update {
                    // 如果缓存也没有数据，显示错误信息
                    if (it.post == null) {
                        // This error toast appears only when nothing is displayed. It uses the
                        // exception message, or a fallback text when there is none.
                        it.copy(
                            isLoading = false,
                            toastMessage = e.message ?: "加载失败"
                        )
                    } else {
                        it.copy(isLoading = false)
                    }
                }
            }
    }

    /**
     * Replaces the whole comment list with page 1 of up to 20 comments. addComment calls it again
     * after a successful post, so the placeholder is swapped for server data.
     */
    private suspend fun loadComments(postId: Int) {
        _uiState.update { it.copy(commentsLoading = true) }

        // The list sits two levels down, in response.data and then its data. When either level is
        // null, the success branch returns early and the comments are not replaced.
        apiService.getPostComments(postId, page = 1, pageSize = 20)
            .onSuccess { response ->
                val comments = response.data?.data ?: run {
                    _uiState.update { it.copy(commentsLoading = false) }
                    return@onSuccess
                }
                _uiState.update {
                    it.copy(
                        comments = comments,
                        commentsLoading = false
                    )
                }
            }
            .onFailure { e ->
                Log.e(TAG, "loadComments 失败: postId=$postId", e)
                // On failure the comments already shown stay, and only the loading flag is
                // cleared.
                _uiState.update { it.copy(commentsLoading = false) }
            }
    }

    /**
     * 切换点赞状态
     */
    fun toggleLike() {
        // With no post loaded there is nothing to toggle.
        val post = _uiState.value.post ?: return
        val wasLiked = post.isLiked
        // A null count is treated as 0. A first like on a post with a null count therefore shows
        // 1, and a failed call restores 0 rather than null.
        val oldLikeCount = post.likeCount ?: 0 // 保存旧值用于回滚
        val newIsLiked = !wasLiked
        // Example: a liked post with 12 likes becomes unliked with 11, and an unliked post with 12
        // becomes liked with 13.
        val newLikeCount = if (wasLiked) oldLikeCount - 1 else oldLikeCount + 1

        // 更新 UI
        _uiState.update { state ->
            state.post?.let { p ->
                state.copy(
                    post = p.copy(
                        isLiked = newIsLiked,
                        likeCount = newLikeCount
                    )
                )
            } ?: state
        }

        // The values above were captured before launch. A second tap before this finishes reads
        // the already flipped state and computes its own old and new values.
        viewModelScope.launch {
            // 立即更新 Room
            postRepository.updateLikeStatus(post.id, newIsLiked, newLikeCount)

            // 同步到服务端
            val result = if (wasLiked) {
                // The endpoint is chosen from the state before the tap, not from the flipped
                // state.
                apiService.unlikePost(post.id)
            } else {
                apiService.likePost(post.id)
            }

            // 服务端失败时恢复
            result.onFailure { e ->
                Log.e(TAG, "toggleLike 失败: postId=${post.id}, isLiked=$wasLiked", e)
                // The rollback writes the saved old values over whatever post is in the state,
                // rather than reversing a delta.
                _uiState.update { state ->
                    state.post?.let { p ->
                        state.copy(
                            post = p.copy(
                                isLiked = wasLiked,
                                likeCount = oldLikeCount // 回滚
                            )
                        )
                    } ?: state
                }
                // 同时回滚 Room
                postRepository.updateLikeStatus(post.id, wasLiked, oldLikeCount)
                // Shows the error text, or a generic fallback when the exception has no message.
                _uiState.update { it.copy(toastMessage = e.message ?: "操作失败") }
            }
        }
    }

    /**
     * 切换收藏状态
     */
    fun toggleCollect() {
        // Same flow as toggleLike, applied to the favorite flag and count.
        val post = _uiState.value.post ?: return
        val wasFavorited = post.isFavorited
        // A null favorite count is treated as 0, as in toggleLike.
        val oldFavoriteCount = post.favoriteCount ?: 0 // 保存旧值用于回滚
        val newIsFavorited = !wasFavorited
        // Example: favorited with 5 becomes unfavorited with 4, and unfavorited with 5 becomes
        // favorited with 6.
        val newFavoriteCount = if (wasFavorited) oldFavoriteCount - 1 else oldFavoriteCount + 1

        // 更新 UI
        _uiState.update { state ->
            state.post?.let { p ->
                state.copy(
                    post = p.copy(
                        isFavorited = newIsFavorited,
                        favoriteCount = newFavoriteCount
                    )
                )
            } ?: state
        }

        // Same order as toggleLike: cache write first, then the server call, then either cleanup
        // or rollback.
        viewModelScope.launch {
            // 立即更新 Room
            postRepository.updateFavoriteStatus(post.id, newIsFavorited, newFavoriteCount)

            // 同步到服务端
            val result = if (wasFavorited) {
                apiService.unfavoritePost(post.id)
            } else {
                apiService.favoritePost(post.id)
            }

            // 服务端成功时，如果是取消收藏且来自我的收藏页，则从本地数据库删除
            result.onSuccess {
                // Only an unfavorite that the server confirmed, made from the favorites page,
                // deletes the local row. A failed call never removes the post from that list.
                if (wasFavorited && fromSource == "my_favorites") {
                    myFavoritesRepository.deleteByPostId(post.id)
                }
            }

            // 服务端失败时恢复
            result.onFailure { e ->
                Log.e(TAG, "toggleCollect 失败: postId=${post.id}, isFavorited=$wasFavorited", e)
                // Restores the flag and the saved count in the UI first, then in the cache.
                _uiState.update { state ->
                    state.post?.let { p ->
                        state.copy(
                            post = p.copy(
                                isFavorited = wasFavorited,
                                favoriteCount = oldFavoriteCount // 回滚
                            )
                        )
                    } ?: state
                }
                // 同时回滚 Room
                postRepository.updateFavoriteStatus(post.id, wasFavorited, oldFavoriteCount)
                _uiState.update { it.copy(toastMessage = e.message ?: "操作失败") }
            }
        }
    }

    /**
     * 切换关注状态
     */
    fun toggleFollow() {
        // The post is needed here only for the author id.
        val post = _uiState.value.post ?: return
        val authorId = post.user.id
        // The follow state lives in the top-level isFollowing field, not in the post's user
        // object, so the flip below leaves post unchanged.
        val wasFollowing = _uiState.value.isFollowing

        // 立即更新 UI
        _uiState.update { it.copy(isFollowing = !it.isFollowing) }

        // The author's follow flag is written to the cache first and reverted below if the server
        // call fails.
        viewModelScope.launch {
            // 立即更新 Room
            postRepository.updateUserFollowStatus(authorId, !wasFollowing)

            // 同步到服务端
            val result = if (wasFollowing) {
                // The endpoint is chosen from the state before the tap.
                apiService.unfollowUser(authorId)
            } else {
                apiService.followUser(authorId)
            }

            // Only failure is handled. On success the optimistic value stays, and the author is
            // not reloaded.
            result.onFailure { e ->
                Log.e(TAG, "toggleFollow 失败: authorId=$authorId, wasFollowing=$wasFollowing", e)
                // Restores the exact previous flag instead of flipping again, so a repeated tap in
                // between cannot invert it twice.
                _uiState.update { it.copy(isFollowing = wasFollowing) }
                // 同时回滚 Room
                postRepository.updateUserFollowStatus(authorId, wasFollowing)
                _uiState.update { it.copy(toastMessage = e.message ?: "操作失败") }
            }
        }
    }

    /**
     * 清除 Toast 消息
     */
    fun clearToastMessage() {
        // The screen calls this after showing a message, so later state emissions no longer carry
        // it.
        _uiState.update { it.copy(toastMessage = null) }
    }

    /**
     * 切换评论点赞状态
     */
    fun toggleCommentLike(commentId: String) {
        // The UI passes ids as strings, and a non-numeric id is ignored.
        val id = commentId.toIntOrNull() ?: return
        // Searches the top-level comments first, then one level of replies. Deeper nesting is not
        // searched.
        val comment = _uiState.value.comments.find { it.id == id }
            ?: _uiState.value.comments.flatMap { it.replies }.find { it.id == id }
        // An id found at neither level counts as not liked, so the like endpoint is called.
        val wasLiked = comment?.isLiked ?: false

        // 立即更新 UI
        _uiState.update { state ->
            state.copy(
                comments = state.comments.map { c ->
                    if (c.id == id) {
                        // A matching comment flips its own flag and moves its count one step the
                        // same way. For example, liked with 4 becomes unliked with 3.
                        c.copy(
                            isLiked = !c.isLiked,
                            likeCount = c.likeCount + if (c.isLiked) -1 else 1
                        )
                    } else {
                        // Non-matching top-level comments are still copied with their replies
                        // mapped, so a reply with this id flips under whichever parent holds it.
                        c.copy(
                            replies = c.replies.map { r ->
                                if (r.id == id) {
                                    r.copy(
                                        isLiked = !r.isLiked,
                                        likeCount = r.likeCount + if (r.isLiked) -1 else 1
                                    )
                                } else r
                            }
                        )
                    }
                }
            )
        }

        // The endpoint is chosen from wasLiked, captured before the flip. Comment likes are not
        // written to any cache.
        viewModelScope.launch {
            val result = if (wasLiked) {
                apiService.unlikeComment(id)
            } else {
                apiService.likeComment(id)
            }

            // Only failure is handled, and on success the flipped values stay.
            result.onFailure { e ->
                Log.e(TAG, "toggleCommentLike 失败: commentId=$id, wasLiked=$wasLiked", e)
                // 恢复状态
                _uiState.update { state ->
                    state.copy(
                        comments = state.comments.map { c ->
                            if (c.id == id) {
                                // The rollback reverses the delta instead of restoring a saved
                                // count. A comment that was liked with 4 went to 3 and returns to
                                // 4 by adding 1.
                                c.copy(
                                    isLiked = wasLiked,
                                    likeCount = c.likeCount + if (wasLiked) 1 else -1
                                )
                            } else {
                                // The same reversal, applied to a matching reply inside any
                                // parent.
                                c.copy(
                                    replies = c.replies.map { r ->
                                        if (r.id == id) {
                                            r.copy(
                                                isLiked = wasLiked,
                                                likeCount = r.likeCount + if (wasLiked) 1 else -1
                                            )
                                        } else r
                                    }
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * 删除评论
     */
    fun deleteComment(comment: Comment) {
        // Nothing changes locally until the server confirms, so nothing is removed optimistically
        // here.
        viewModelScope.launch {
            // On success the post count drops by the comment plus its loaded replies. Deleting a
            // top-level comment with 3 loaded replies lowers commentCount by 4, clamped at 0.
            apiService.deleteComment(comment.id)
                .onSuccess {
                    // 计算需要减少的评论总数（顶级评论 + 所有回复）
                    val totalCountToRemove = 1 + comment.replies.size

                    // 更新本地评论列表
                    _uiState.update { state ->
                        val updatedComments = if (comment.parentId == null) {
                            // 删除顶级评论
                            state.comments.filter { it.id != comment.id }
                        } else {
                            // 删除回复
                            state.comments.map { c ->
                                if (c.id == comment.parentId) {
                                    // Deleting a reply lowers the parent's replyCount by one,
                                    // clamped at 0, and removes only that reply from the loaded
                                    // list.
                                    c.copy(
                                        replyCount = (c.replyCount - 1).coerceAtLeast(0),
                                        replies = c.replies.filter { it.id != comment.id }
                                    )
                                } else {
                                    // Other top-level comments are left unchanged.
                                    c
                                }
                            }
                        }
                        // 更新帖子评论数
                        state.copy(
                            post = state.post?.copy(
                                commentCount = ((state.post?.commentCount ?: 0) - totalCountToRemove).coerceAtLeast(0)
                            ),
                            comments = updatedComments
                        )
                    }
                    // The success message is set in its own update, after the list and count
                    // change.
                    _uiState.update { it.copy(toastMessage = "删除成功") }
                }
                .onFailure { e ->
                    Log.e(TAG, "deleteComment 失败: commentId=${comment.id}", e)
                    // The list stays untouched on failure, and only a message is shown.
                    _uiState.update { it.copy(toastMessage = e.message ?: "删除失败") }
                }
        }
    }

    /**
     * 举报帖子
     */
    fun reportPost(postId: Int, reportType: String) {
        viewModelScope.launch {
            // The behavior event is sent only after the report succeeds. Its result is not read,
            // and the confirmation message follows it.
            apiService.reportPost(postId, reportType)
                .onSuccess {
                    // 上报行为
                    apiService.reportBehavior(
                        actionType = "report_post",
                        targetType = "App\\Models\\Post",
                        targetId = postId,
                        extra = mapOf("report_type" to reportType)
                    )
                    _uiState.update { it.copy(toastMessage = "举报已提交") }
                }
                .onFailure { e ->
                    Log.e(TAG, "reportPost 失败: postId=$postId", e)
                    // On failure no behavior event is sent.
                    _uiState.update { it.copy(toastMessage = e.message ?: "举报失败") }
                }
        }
    }

    /**
     * 举报评论
     */
    fun reportComment(commentId: Int, reportType: String) {
        viewModelScope.launch {
            // Same flow as reportPost, applied to a comment, with its own action and target type
            // strings.
            apiService.reportComment(commentId, reportType)
                .onSuccess {
                    // 上报行为
                    apiService.reportBehavior(
                        actionType = "report_comment",
                        targetType = "App\\Models\\Comment",
                        targetId = commentId,
                        extra = mapOf("report_type" to reportType)
                    )
                    _uiState.update { it.copy(toastMessage = "举报已提交") }
                }
                .onFailure { e ->
                    Log.e(TAG, "reportComment 失败: commentId=$commentId", e)
                    // On failure no behavior event is sent.
                    _uiState.update { it.copy(toastMessage = e.message ?: "举报失败") }
                }
        }
    }

    /**
     * 上报帖子分享
     * @param postId 帖子ID
     * @param shareChannel 分享渠道
     */
    fun reportPostShare(postId: Int, shareChannel: String) {
        // Tracking only: the result is not read and the state does not change.
        viewModelScope.launch {
            apiService.reportBehavior(
                actionType = "share_post",
                targetType = "App\\Models\\Post",
                targetId = postId,
                extra = mapOf("share_channel" to shareChannel)
            )
        }
    }

    /**
     * 加载更多回复
     */
    fun loadMoreReplies(commentId: Int) {
        // The id joins the expanded set at once, before the replies arrive, and is removed again if
        // the request fails.
        _uiState.update {
            it.copy(expandedReplyCommentIds = it.expandedReplyCommentIds + commentId)
        }

        viewModelScope.launch {
            // Fetches up to 100 replies in a single page. A null list makes the success branch
            // return without changes.
            apiService.getCommentReplies(commentId, page = 1, pageSize = 100)
                .onSuccess { response ->
                    val replies = response.data?.data ?: return@onSuccess
                    _uiState.update { state ->
                        state.copy(
                            comments = state.comments.map { c ->
                                if (c.id == commentId) {
                                    // The fetched list replaces the comment's replies entirely, so
                                    // an optimistic reply still in that list is dropped too.
                                    c.copy(replies = replies)
                                } else {
                                    c
                                }
                            }
                        )
                    }
                }
                .onFailure { e ->
                    Log.e(TAG, "loadMoreReplies 失败: commentId=$commentId", e)
                    _uiState.update {
                        it.copy(
                            expandedReplyCommentIds = it.expandedReplyCommentIds - commentId,
                            toastMessage = e.message ?: "加载失败"
                        )
                    }
                }
        }
    }

    /**
     * 添加评论或回复
     */
    fun addComment(
        content: String,
        parentId: Int? = null,
        replyToUserId: Int? = null,
        replyToUser: User? = null,
        onSuccess: () -> Unit = {}
    ) {
        // Without a loaded post there is nothing to attach the comment to.
        val post = _uiState.value.post ?: return

        // Clears the previous error before the new attempt.
        _uiState.update { it.copy(addCommentError = null) }

        viewModelScope.launch {
            // For a top-level comment this builds the placeholder. For a reply, the branch inserts
            // the reply itself and yields null, so optimisticComment is non-null only for
            // top-level comments.
            var replyInserted = false
            val optimisticComment = if (parentId == null) {
                // 顶级评论
                Comment(
                    id = OPTIMISTIC_COMMENT_ID,
                    content = content,
                    createdAt = Instant.now().atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ISO_INSTANT),
                    parentId = null,
                    user = UserStore.getUser() ?: User(0, "我", "我"),
                    replyCount = 0,
                    replies = emptyList()
                )
            } else {
                // 回复评论，需要找到父评论
                val parentComment = _uiState.value.comments.find { it.id == parentId }
                // When the parent is not among the loaded top-level comments, no reply is shown
                // and the branch also yields null.
                parentComment?.let { parent ->
                    val currentUser = UserStore.getUser()
                    val reply = Comment(
                        id = OPTIMISTIC_COMMENT_ID,
                        content = content,
                        createdAt = Instant.now().atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ISO_INSTANT),
                        parentId = parentId, // 所属顶级评论的 id
                        user = currentUser ?: User(0, "我", "我"),
                        replyToUser = replyToUser,     // 被回复的用户信息（用于显示用户名）
                        replyCount = 0,
                        replies = emptyList()
                    )
                    // 添加到父评论的 replies 中
                    _uiState.update { state ->
                        state.copy(
                            post = state.post?.copy(
                                commentCount = (state.post?.commentCount ?: 0) + 1
                            ),
                            comments = state.comments.map { c ->
                                if (c.id == parentId) {
                                    // Appended at the end of the parent's replies, and the post's
                                    // comment count rises by one in the same update.
                                    c.copy(replies = c.replies + reply)
                                } else c
                            }
                        )
                    }
                    replyInserted = true
                    // 返回 null，让后续代码知道这是回复，不需要再添加到列表
                    null
                }
            }

            // 对于顶级评论，立即添加到 UI
            if (parentId == null && optimisticComment != null) {
                // The placeholder goes first in the list and the count rises by one. On success,
                // loadComments replaces the whole list, which drops the placeholder. On failure,
                // the count drops by one, a null count becoming 0, and every entry with the
                // placeholder id is removed.
                _uiState.update { state ->
                    state.copy(
                        post = state.post?.copy(
                            commentCount = (state.post?.commentCount ?: 0) + 1
                        ),
                        comments = listOf(optimisticComment) + state.comments
                    )
                }
            }

            // 调用接口
            apiService.addComment(post.id, content, parentId, replyToUserId)
                .onSuccess {
                    // 成功，更新真实数据
                    loadComments(post.id)
                    onSuccess()
                }
                .onFailure { e ->
                    // 失败，移除乐观更新并显示网络提示
                    _uiState.update { state ->
                        state.copy(
                            post = if (parentId != null && !replyInserted) state.post else state.post?.copy(
                                commentCount = (state.post?.commentCount ?: 1) - 1
                            ),
                            comments = if (parentId == null) {
                                // Top-level placeholders are filtered out by their shared id.
                                state.comments.filterNot { it.id == OPTIMISTIC_COMMENT_ID }
                            } else {
                                // 从父评论的 replies 中移除乐观更新的回复
                                state.comments.map { c ->
                                    if (c.id == parentId) {
                                        // Only the named parent's replies are searched for the
                                        // reply placeholder.
                                        c.copy(replies = c.replies.filterNot { it.id == OPTIMISTIC_COMMENT_ID })
                                    } else c
                                }
                            },
                            addCommentError = "网络开小差啦，请稍后再试吧！"
                        )
                    }
                }
        }
    }

    /**
     * 清除评论添加错误
     */
    fun clearAddCommentError() {
        // The screen calls this once it has shown the error from a failed addComment.
        _uiState.update { it.copy(addCommentError = null) }
    }

    /**
     * 保存图片到相册
     */
    fun saveImageToGallery(imageUrl: String) {
        viewModelScope.launch {
            // Returns a Result whose uri is not used here, and only one of the branches below
            // runs.
            val result = ImageSaveUtil.saveImageToGallery(getApplication(), imageUrl)
            result.onSuccess { uri ->
                _uiState.update { it.copy(toastMessage = "已保存到相册") }
                // 上报行为
                val postId = _uiState.value.post?.id
                // The query string is stripped before reporting: "img.jpg?w=200" becomes
                // "img.jpg".
                val cleanUrl = imageUrl.substringBefore('?')
                // With no post loaded, both the target type and the id are null, so the event
                // carries only the image URL.
                apiService.reportBehavior(
                    actionType = "save_image",
                    targetType = if (postId != null) "App\\Models\\Post" else null,
                    targetId = postId,
                    extra = mapOf("image_url" to cleanUrl)
                )
            }.onFailure { e ->
                _uiState.update { it.copy(toastMessage = e.message ?: "保存失败") }
            }
        }
    }

    /**
     * 删除帖子
     */
    fun deletePost(onDeleteSuccess: () -> Unit) {
        // With no post loaded, nothing is deleted and isDeleting is never set.
        val post = _uiState.value.post ?: return
        val postId = post.id

        // isDeleting is set before the request and cleared on both outcomes.
        _uiState.update { it.copy(isDeleting = true) }

        viewModelScope.launch {
            apiService.deletePost(postId)
                .onSuccess {
                    // 同步删除本地缓存
                    postRepository.deletePostFromCache(postId)
                    // The same id is removed from the post cache and from the notes, so neither
                    // keeps the deleted post.
                    myNotesRepository.deleteById(postId)
                    _uiState.update { it.copy(isDeleting = false, toastMessage = "删除成功") }
                    Log.d(TAG, "删除帖子成功: postId=$postId")
                    // The callback runs only on success, after the cache cleanup and the state
                    // update.
                    onDeleteSuccess()
                }
                .onFailure { e ->
                    Log.e(TAG, "删除帖子失败: postId=$postId", e)
                    // The post stays in the caches, and only the flag and a message change.
                    _uiState.update { it.copy(isDeleting = false, toastMessage = e.message ?: "删除失败") }
                }
        }
    }

    /**
     * 评论弹窗发送：空内容不发送；回复某条评论时挂到它所在的顶级评论下，并记下被回复的用户
     */
    fun addComment(content: String, replyTo: Comment?, onSuccess: () -> Unit) {
        if (content.isBlank()) return
        addComment(content, replyTo?.let { it.parentId ?: it.id }, replyTo?.user?.id, replyTo?.user, onSuccess)
    }

    /**
     * The cached post is shown at once when present, and fresh comments and post data are fetched in
     * the background either way.
     */
    private suspend fun loadPostDetailFromCache(scope: CoroutineScope, from: String, id: Int) {
        val currentUserId = UserStore.getUser()?.id

        // 根据 from 从对应的数据库中获取帖子，取不到时回退到帖子缓存
        val post = when (from) {
            "my_notes" -> myNotesRepository.getPostByIdOnce(id) ?: postRepository.getPostDetailOnce(id)
            "my_favorites" -> {
                // 优先从收藏列表获取
                myFavoritesRepository.getPostByIdOnce(id) ?: postRepository.getPostDetailOnce(id)
            }
            else -> postRepository.getPostDetailOnce(id)
        }

        if (post != null) {
            // isOwnPost is false whenever there is no logged-in user.
            _uiState.update { state ->
                state.copy(
                    post = post,
                    isLoading = false,
                    isFollowing = post.user.isFollowing == true,
                    isOwnPost = currentUserId != null && post.user.id == currentUserId,
                    currentUserId = currentUserId
                )
            }
            Log.d("PostDetailViewModel", "从缓存加载帖子详情: postId=$id, from=$from")
        } else {
            // With no cached post the screen stays loading until the background refresh fills it in.
            _uiState.update { it.copy(isLoading = true) }
        }

        // 独立异步加载评论
        scope.launch {
            loadComments(id)
        }

        // 同时后台获取最新数据
        scope.launch {
            // This runs even on a cache hit, so newer server data may replace the cached view.
            loadPostFromNetwork(id)
        }
    }

    /**
     * 加载帖子详情。
     *
     * 根据传入的 from 参数确定先读取的本地数据源：
     *   - "my_notes" -> 先从 [myNotesRepository] 读取，读不到再从 [postRepository] 读取
     *   - "my_favorites" -> 先从 [myFavoritesRepository] 读取，读不到再从 [postRepository] 读取
     *   - 其它 -> 从 [postRepository] 读取
     * 之后再启动两个后台任务，分别处理帖子详情和评论。
     */
    fun loadPostDetail(id: Int, from: String) {
        currentPostId = id
        fromSource = from
        viewModelScope.launch {
            val user = UserStore.getUser()
            val currentUserId = user?.id

            // A null from the list-specific repository falls back to postRepository.
            val localPost: Post? = when (from) {
                "my_notes" -> myNotesRepository.getPostByIdOnce(id)
                    ?: postRepository.getPostDetailOnce(id)
                "my_favorites" -> myFavoritesRepository.getPostByIdOnce(id)
                    ?: postRepository.getPostDetailOnce(id)
                else -> postRepository.getPostDetailOnce(id)
            }

            if (localPost != null) {
                // A cached post is shown at once, and isOwnPost stays false when no user is logged in.
                _uiState.update {
                    it.copy(
                        post = localPost,
                        isLoading = false,
                        isFollowing = localPost.user.isFollowing == true,
                        isFromCache = true,
                        isOwnPost = currentUserId != null && localPost.user.id == currentUserId,
                        currentUserId = currentUserId
                    )
                }
                Log.d("PostDetailViewModel", "从缓存加载帖子详情: postId=$id, from=$from")
            } else {
                // With nothing cached the screen shows loading, and the API calls below run either
                // way.
                _uiState.update { it.copy(isLoading = true) }
            }

            // The detail and comment requests run as two concurrent child coroutines of this launch.
            launch {
                loadPostFromNetwork(id)
            }

            launch {
                loadComments(id)
            }
        }
    }

    /**
     * Delegates to loadPostFromNetwork with the same id.
     */
    internal suspend fun loadPostDetailPost(id: Int) {
        loadPostFromNetwork(id)
    }

    /**
     * Delegates to loadComments with the same id.
     */
    internal suspend fun loadPostDetailComments(id: Int) {
        loadComments(id)
    }

    internal suspend fun addCommentAction(
        content: String,
        parentId: Int?,
        replyToUser: User?,
        post: Post,
        replyToUserId: Int?,
    ) {
        // Without a stored user, the placeholder shows a local author with id 0 until the server copy
        // arrives.
        val currentUser = UserStore.getUser() ?: User(0, "我", "我")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.US)
        // UTC keeps the literal 'Z' suffix truthful.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val createdAt = dateFormat.format(Date())
        // Optimistic placeholder shown until the server responds; id -1 marks it for later replacement or removal
        val newComment = Comment(-1, content, 0, 0, parentId, createdAt, currentUser, replyToUser, emptyList(), false)
        // Top-level comments go first in the list and raise the post's count at once; replies only
        // raise the parent's replyCount here.
        if (parentId == null) {
            _uiState.update { state ->
                state.copy(
                    comments = listOf(newComment) + state.comments,
                    post = state.post?.copy(commentCount = (state.post?.commentCount ?: 0) + 1)
                )
            }
        } else {
            _uiState.update { state ->
                state.copy(
                    comments = state.comments.map { comment ->
                        if (comment.id == parentId) {
                            comment.copy(
                                replyCount = comment.replyCount + 1,
                                replies = listOf(newComment) + comment.replies
                            )
                        } else comment
                    }
                )
            }
        }
        val result = apiService.postComment(post.id, PostCommentRequest(content, parentId, replyToUserId))
        if (result.isSuccess) {
            val data = result.getOrNull()?.data
            // A success with null data leaves the placeholder and counts as they are.
            if (data != null) {
                _uiState.update { state ->
                    val comments = if (parentId == null) {
                        // This drops every entry with id -1, not just this call's placeholder.
                        listOf(data) + state.comments.filter { it.id != -1 }
                    } else {
                        state.comments.map { comment ->
                            if (comment.id == parentId) {
                                comment.copy(
                                    replies = listOf(data) + comment.replies.filter { it.id != -1 }
                                )
                            } else comment
                        }
                    }
                    // The top-level count was already raised optimistically, so only a reply adds to
                    // the post count now.
                    val updatedPost = if (parentId == null) state.post else state.post?.copy(commentCount = (state.post?.commentCount ?: 0) + 1)
                    state.copy(comments = comments, post = updatedPost)
                }
            }
        }
        // Failure undoes the optimistic changes. The top-level count falls by one, and a reply count
        // is floored at zero.
        result.exceptionOrNull()?.let { err ->
            Log.e("PostDetailViewModel", "addComment 失败: postId=${post.id}, content=$content, parentId=$parentId, replyToUserId=$replyToUserId", err)
            if (parentId == null) {
                _uiState.update { state ->
                    state.copy(
                        comments = state.comments.filter { it.id != -1 },
                        post = state.post?.copy(commentCount = (state.post?.commentCount ?: 0) - 1)
                    )
                }
            } else {
                _uiState.update { state ->
                    state.copy(
                        comments = state.comments.map { comment ->
                            if (comment.id == parentId) {
                                comment.copy(
                                    replyCount = (comment.replyCount - 1).coerceAtLeast(0),
                                    replies = comment.replies.filter { it.id != -1 }
                                )
                            } else comment
                        }
                    )
                }
            }
            _uiState.update { it.copy(toastMessage = err.message ?: "评论失败") }
        }
    }

    /**
     * 发表评论：先乐观插入占位评论，再提交到后端；
     * 成功时用后端返回的评论替换占位评论，失败时回滚并提示错误。
     */
    internal suspend fun addCommentBody(
        content: String,
        parentId: Int?,
        replyToUser: User?,
        post: Post,
        replyToUserId: Int?,
    ) {
        // With no stored user, the placeholder shows a user with id 0.
        val userId = UserStore.getUser() ?: User(0, "我", "我")
        // 占位评论的创建时间：UTC 的 ISO8601 字符串。
        val isoSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.US)
        // The pattern writes 'Z' as a literal, so the formatter must run in UTC or local time would be
        // labelled as UTC.
        isoSdf.timeZone = TimeZone.getTimeZone("UTC")
        val optimisticTime = isoSdf.format(Date())
        // The id -1 marks the placeholder, and the success and failure steps below find and remove it
        // by that id.
        val optimisticComment = Comment(
            id = -1,
            content = content,
            likeCount = 0,
            replyCount = 0,
            parentId = parentId,
            createdAt = optimisticTime,
            user = userId,
            replyToUser = replyToUser,
            replies = emptyList(),
            isLiked = false
        )
        // 乐观插入占位评论（id = -1）。
        if (parentId == null) {
            // A top-level comment bumps the post's commentCount now, and the success step does not
            // bump it again.
            _uiState.update {
                it.copy(
                    comments = listOf(optimisticComment) + it.comments,
                    post = it.post?.copy(
                        commentCount = (it.post?.commentCount ?: 0) + 1
                    )
                )
            }
        } else {
            // A reply bumps only the parent's replyCount here, and the post's commentCount waits for
            // the server.
            _uiState.update {
                val updatedComments = it.comments.map { comment ->
                    if (parentId != null && comment.id == parentId) {
                        val updatedReplies = listOf(optimisticComment) + comment.replies
                        comment.copy(replyCount = comment.replyCount + 1, replies = updatedReplies)
                    } else {
                        comment
                    }
                }
                it.copy(comments = updatedComments)
            }
        }

        // 提交到后端
        val result = apiService.postComment(
            postId = post.id,
            request = PostCommentRequest(
                content = content,
                parentId = parentId,
                replyToUserId = replyToUserId
            )
        )
        if (result.isSuccess) {
            val newComment = result.getOrNull()?.data
            if (newComment != null) {
                if (parentId == null) {
                    _uiState.update {
                        it.copy(
                            comments = listOf(newComment) + it.comments.filter { c -> c.id != -1 }
                        )
                    }
                } else {
                    _uiState.update {
                        val updatedComments = it.comments.map { comment ->
                            if (parentId != null && comment.id == parentId) {
                                // The replyCount was already raised optimistically, so only the
                                // placeholder is swapped for the server comment.
                                val updatedReplies = listOf(newComment) + comment.replies.filter { r -> r.id != -1 }
                                comment.copy(replies = updatedReplies)
                            } else {
                                comment
                            }
                        }
                        it.copy(
                            post = it.post?.copy(
                                commentCount = (it.post?.commentCount ?: 0) + 1
                            ),
                            comments = updatedComments
                        )
                    }
                }
            }
        }
        // This runs only when the request failed, so the success swap and this rollback never both
        // apply.
        result.onFailure { e ->
            Log.e("PostDetailViewModel", "addComment 失败: postId=${post.id}, content=$content, parentId=$parentId, replyToUserId=$replyToUserId", e)
            // 失败时回滚乐观评论
            if (parentId == null) {
                _uiState.update {
                    it.copy(
                        comments = it.comments.filter { c -> c.id != -1 },
                        post = it.post?.copy(
                            commentCount = (it.post?.commentCount ?: 0) - 1
                        )
                    )
                }
            } else {
                _uiState.update {
                    val updatedComments = it.comments.map { comment ->
                        if (parentId != null && comment.id == parentId) {
                            // The count is floored at 0 so the rollback never yields a negative
                            // replyCount.
                            comment.copy(
                                replyCount = (comment.replyCount - 1).coerceAtLeast(0),
                                replies = comment.replies.filter { r -> r.id != -1 }
                            )
                        } else {
                            comment
                        }
                    }
                    it.copy(comments = updatedComments)
                }
            }
            _uiState.update { it.copy(addCommentError = e.message ?: "评论失败") }
        }
    }

    // ── toggleCommentLike 的远端请求；失败时回滚评论状态 ──
    internal suspend fun toggleCommentLikeRequest(
        isCurrentlyLiked: Boolean,
        commentId: Int
    ) {
        // The request follows the state before the tap, so a liked comment is unliked and any other is
        // liked.
        val result = if (isCurrentlyLiked) apiService.unlikeComment(commentId)
                     else apiService.likeComment(commentId)
        val err = result.exceptionOrNull()
        // Only failure changes state. Rollback adds one if it was liked (4 back to 5) and searches
        // replies one level deep.
        if (err != null) {
            Log.e("PostDetailViewModel", "toggleCommentLike 失败: commentId=$commentId, isCurrentlyLiked=$isCurrentlyLiked", err)
            // 在评论及其回复中找到该评论，把 isLiked 设回 isCurrentlyLiked 并相应调整 likeCount
            _uiState.update { state ->
                state.copy(comments = state.comments.map { c ->
                    if (c.id == commentId) c.copy(
                        isLiked = isCurrentlyLiked,
                        likeCount = c.likeCount + if (isCurrentlyLiked) 1 else -1
                    ) else c.copy(replies = c.replies.map { r ->
                        if (r.id == commentId) r.copy(
                            isLiked = isCurrentlyLiked,
                            likeCount = r.likeCount + if (isCurrentlyLiked) 1 else -1
                        ) else r
                    })
                })
            }
        }
    }

    private suspend fun toggleCommentLike(commentId: Int, isCurrentlyLiked: Boolean) {
        val result = if (isCurrentlyLiked) {
            apiService.unlikeComment(commentId)
        } else {
            apiService.likeComment(commentId)
        }

        // Only a failed call changes state here; success leaves the comment list as it is.
        result.onFailure { error ->
            // 处理错误
            Log.e("PostDetailViewModel", "toggleCommentLike 失败: commentId=$commentId, isCurrentlyLiked=$isCurrentlyLiked", error)
            // 恢复点赞前的状态
            _uiState.update { state ->
                // 先检查是否是顶级评论
                val updatedComments = state.comments.map { comment ->
                    if (comment.id == commentId) {
                        // 顶级评论
                        comment.copy(
                            isLiked = isCurrentlyLiked,
                            likeCount = if (isCurrentlyLiked) comment.likeCount + 1 else comment.likeCount - 1
                        )
                    } else {
                        // 检查回复中是否有我们要找的评论
                        val updatedReplies = comment.replies.map { reply ->
                            if (reply.id == commentId) {
                                // On failure isLiked is set back to isCurrentlyLiked and the count
                                // moves one step back, e.g. a failed unlike turns 4 into 5.
                                reply.copy(
                                    isLiked = isCurrentlyLiked,
                                    likeCount = if (isCurrentlyLiked) reply.likeCount + 1 else reply.likeCount - 1
                                )
                            } else {
                                reply
                            }
                        }
                        // Only one level of replies is searched, and each top-level comment is rebuilt
                        // with its mapped replies.
                        comment.copy(replies = updatedReplies)
                    }
                }

                state.copy(comments = updatedComments)
            }
        }
    }

    /**
     * Holds the placeholder id shared by addComment's insert and removal paths, and the log tag.
     */
    private companion object {
        /**
         * Every placeholder comment uses this id, so a failure removes all entries that carry it,
         * under the given parent for replies.
         */
        const val OPTIMISTIC_COMMENT_ID = -1
        private const val TAG = "PostDetailViewModel"
    }
}

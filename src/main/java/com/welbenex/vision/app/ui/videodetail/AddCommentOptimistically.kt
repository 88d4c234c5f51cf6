/*
 * Shows a new comment or reply in the view model's UI state immediately, then posts it to the
 * server and reconciles the state with the result. A top-level comment goes to the front of the
 * comment list and raises the post's commentCount. A reply goes to the front of its parent's
 * replies and raises the parent's replyCount. On success, the placeholder marked with
 * OPTIMISTIC_COMMENT_ID is swapped for the server's comment. On failure, the placeholder is
 * removed, the count is lowered again and addCommentError is set.
 */
package com.welbenex.vision.app.ui.videodetail

import android.util.Log
import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostCommentRequest
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.ui.videodetail.VideoDetailViewModel.Companion.OPTIMISTIC_COMMENT_ID
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.flow.update

/**
 * parentId null means a top-level comment; otherwise it is the id of the comment being replied to,
 * and replyToUserId is sent with the request.
 */
internal class AddCommentOptimistically(
    private val content: String,
    private val parentId: Int?,
    private val replyToUser: User?,
    private val viewModel: VideoDetailViewModel,
    private val post: Post,
    private val replyToUserId: Int?
) {
    /**
     * The local state is changed before the network call, so the user sees the comment without
     * waiting.
     */
    suspend operator fun invoke() {
        // With no stored user, a fallback user with id 0 gives the placeholder an author.
        val currentUser = UserStore.getUser() ?: User(0, "我", "我")
        // Formats UTC time with milliseconds followed by a literal 000Z, so 12:30:05.123 becomes
        // 12:30:05.123000Z.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        // Placeholder comment (id -1) shown until the server responds
        val optimisticComment = Comment(
            OPTIMISTIC_COMMENT_ID,
            content,
            0,
            0,
            parentId,
            sdf.format(Date()),
            currentUser,
            replyToUser,
            emptyList(),
            false
        )
        
        // Example: a post with commentCount 5 shows 6 at once; a null count is treated as 0 and
        // becomes 1.
        if (parentId == null) {
            viewModel._uiState.update { it: VideoDetailUiState ->
                it.copy(
                    comments = listOf(optimisticComment) + it.comments,
                    posts = it.posts.map { p ->
                        if (p.id == post.id) p.copy(commentCount = (p.commentCount ?: 0) + 1) else p
                    }
                )
            }
        } else {
            // Replies touch only the matching parent, and the post's commentCount is left
            // unchanged.
            viewModel._uiState.update { it: VideoDetailUiState ->
                it.copy(
                    comments = it.comments.map { c ->
                        if (c.id == parentId) c.copy(replyCount = c.replyCount + 1, replies = listOf(optimisticComment) + c.replies) else c
                    }
                )
            }
        }

        // Suspends until the server answers; the placeholder stays visible meanwhile.
        val result = viewModel.apiService.postComment(post.id, PostCommentRequest(content, parentId, replyToUserId))
        
        result.onSuccess { response: ApiResponse<Comment> ->
            response.data?.let { newComment: Comment ->
                viewModel._uiState.update { state: VideoDetailUiState ->
                    // Find and replace the optimistic comment
                    val updatedComments = if (parentId == null) {
                        // Counts were already raised, so success only swaps the placeholder for
                        // the server comment, keeping it at the front.
                        listOf(newComment) + state.comments.filter { it.id != OPTIMISTIC_COMMENT_ID }
                    } else {
                        // Only the parent's replies list changes; its replyCount was already
                        // raised.
                        state.comments.map { c ->
                            if (c.id == parentId) c.copy(replies = listOf(newComment) + c.replies.filter { it.id != OPTIMISTIC_COMMENT_ID }) else c
                        }
                    }
                    state.copy(
                        comments = updatedComments
                    )
                }
            }
        }.onFailure { e: Throwable ->
            Log.e("VideoDetailViewModel", "addComment failed", e)
            // Rollback optimistic comment
            if (parentId == null) {
                // Undoes both optimistic changes, so 6 goes back to 5.
                viewModel._uiState.update { state: VideoDetailUiState ->
                    state.copy(
                        comments = state.comments.filter { it.id != OPTIMISTIC_COMMENT_ID },
                        posts = state.posts.map { p ->
                            if (p.id == post.id) p.copy(commentCount = (p.commentCount ?: 0) - 1) else p
                        }
                    )
                }
            } else {
                // The reply count is clamped at zero, so 1 goes back to 0 and never below.
                viewModel._uiState.update { state: VideoDetailUiState ->
                    state.copy(
                        comments = state.comments.map { c ->
                            if (c.id == parentId) c.copy(replyCount = (c.replyCount - 1).coerceAtLeast(0), replies = c.replies.filter { it.id != OPTIMISTIC_COMMENT_ID }) else c
                        }
                    )
                }
            }
            // Set after the rollback, with a fallback text when the exception has no message.
            viewModel._uiState.update { it.copy(addCommentError = e.message ?: "评论失败") }
        }
    }
}

/*
 * Adds a comment or reply optimistically. A temporary comment with id -1 goes into the UI state
 * and the counts are raised before the API call. On success the server's comment replaces the
 * temporary one; on failure it is removed, the counts are lowered again and an error message is
 * set.
 */
package com.welbenex.vision.app.ui.videodetail

import android.util.Log
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostCommentRequest
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.data.store.UserStore
import kotlinx.coroutines.flow.update
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private suspend fun VideoDetailViewModel.addCommentBody(content: String, parentId: Int?, replyToUser: User?, post: Post, replyToUserId: Int?) {
    // With no stored user, a fallback user with id 0 is shown as the author, so the temporary
    // comment can still render.
    val currentUser = UserStore.getUser() ?: User(id = 0, username = "我", nickname = "我")
    val tempComment = Comment(
        id = -1,
        content = content,
        likesCount = 0,
        replyCount = 0,
        parentId = parentId,
        createdAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date()),
        user = currentUser,
        replyToUser = replyToUser,
        replies = emptyList(),
        isLiked = false
    )
    // A top-level comment goes to the head of the list, and the matching post's commentCount goes
    // up by one, with null counted as 0.
    if (parentId == null) {
        _uiState.update { state ->
            state.copy(
                comments = listOf(tempComment) + state.comments,
                posts = state.posts.map { p -> if (p.id == post.id) p.copy(commentCount = (p.commentCount ?: 0) + 1) else p }
            )
        }
    } else {
        // A reply is attached only to a comment in the top-level list whose id equals parentId; if
        // none matches, the reply is not shown.
        _uiState.update { state ->
            state.copy(comments = state.comments.map { c ->
                if (c.id == parentId) c.copy(replyCount = c.replyCount + 1, replies = listOf(tempComment) + c.replies)
                else c
            })
        }
    }
    // This suspends until the server answers; the temporary comment stays visible in the meantime.
    val result = apiService.postComment(post.id, PostCommentRequest(content = content, parentId = parentId, replyToUserId = replyToUserId))
    result.fold(
        onSuccess = { resp ->
            val data = resp.data
            if (data != null) {
                // Counts were already raised by the optimistic update; only swap the temporary comment for the real one.
                _uiState.update { state ->
                    if (parentId == null) {
                        // The filter drops every entry with id -1, then puts the server's comment
                        // in front.
                        state.copy(
                            comments = listOf(data) + state.comments.filter { it.id != -1 }
                        )
                    } else {
                        state.copy(comments = state.comments.map { c ->
                            if (c.id == parentId) c.copy(replies = listOf(data) + c.replies.filter { it.id != -1 }) else c
                        })
                    }
                }
            }
        },
        onFailure = { e ->
            Log.e("VideoDetailViewModel", "addComment failed", e)
            if (parentId == null) {
                // This reverses the earlier increment of the post's commentCount and removes the
                // temporary comment.
                _uiState.update { state ->
                    state.copy(
                        comments = state.comments.filter { it.id != -1 },
                        posts = state.posts.map { p -> if (p.id == post.id) p.copy(commentCount = (p.commentCount ?: 0) - 1) else p }
                    )
                }
            } else {
                // The reply count is lowered but never goes below 0.
                _uiState.update { state ->
                    state.copy(comments = state.comments.map { c ->
                        if (c.id == parentId) c.copy(replies = c.replies.filter { it.id != -1 }, replyCount = (c.replyCount - 1).coerceAtLeast(0)) else c
                    })
                }
            }
            _uiState.update { it.copy(error = e.message ?: "评论失败") }
        }
    )
}

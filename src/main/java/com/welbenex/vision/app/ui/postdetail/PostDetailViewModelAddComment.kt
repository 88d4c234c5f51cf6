package com.welbenex.vision.app.ui.postdetail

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

internal suspend fun PostDetailViewModel.addCommentAction(
    content: String,
    parentId: Int?,
    replyToUser: User?,
    post: Post,
    replyToUserId: Int?,
) {
    // Without a stored user, the placeholder shows a local author with id 0 until the server copy
    // arrives.
    val currentUser = UserStore.getUser() ?: User(0, "我", "我")
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US)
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
        _uiState.update { it.copy(message = err.message ?: "评论失败") }
    }
}

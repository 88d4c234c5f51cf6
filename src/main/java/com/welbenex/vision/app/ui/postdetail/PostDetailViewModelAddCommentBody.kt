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

/**
 * 发表评论：先乐观插入占位评论，再提交到后端；
 * 成功时用后端返回的评论替换占位评论，失败时回滚并提示错误。
 */
internal suspend fun PostDetailViewModel.addCommentBody(
    content: String,
    parentId: Int?,
    replyToUser: User?,
    post: Post,
    replyToUserId: Int?,
) {
    // With no stored user, the placeholder shows a user with id 0.
    val userId = UserStore.getUser() ?: User(0, "我", "我")
    // 占位评论的创建时间：UTC 的 ISO8601 字符串。
    val isoSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US)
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
        _uiState.update { it.copy(errorMessage = e.message ?: "评论失败") }
    }
}

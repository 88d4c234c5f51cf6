package com.welbenex.vision.app.ui.postdetail

import android.util.Log

import kotlinx.coroutines.flow.update

// ── toggleCommentLike 的远端请求；失败时回滚评论状态 ──
internal suspend fun PostDetailViewModel.toggleCommentLikeRequest(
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

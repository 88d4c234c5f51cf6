package com.welbenex.vision.app.ui.postdetail

import android.util.Log
import kotlinx.coroutines.flow.update

private suspend fun PostDetailViewModel.toggleCommentLike(commentId: Int, isCurrentlyLiked: Boolean) {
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

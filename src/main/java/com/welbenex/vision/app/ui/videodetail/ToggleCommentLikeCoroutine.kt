/*
 * Sends a like or unlike request for a comment or reply by id and, on failure, undoes the
 * optimistic change in the comment list.
 */
package com.welbenex.vision.app.ui.videodetail

import kotlinx.coroutines.flow.update

internal suspend fun VideoDetailViewModel.toggleCommentLikeCoroutine(isCurrentlyLiked: Boolean, id: Int) {
    val result = if (isCurrentlyLiked) {
        apiService.unlikeComment(id)
    } else {
        apiService.likeComment(id)
    }

    result.onFailure { e ->
        // 回滚
        _uiState.update { state ->
            val updatedComments = state.comments.map { comment ->
                if (comment.id == id) {
                    // The count correction reverses the optimistic step: a liked comment at 5
                    // shows 4 after the tap, and the rollback gives 4 + 1 = 5.
                    comment.copy(
                        isLiked = isCurrentlyLiked,
                        likeCount = comment.likeCount + if (isCurrentlyLiked) 1 else -1
                    )
                } else {
                    // Only one level of replies is searched, and only under top-level comments
                    // whose own id differs.
                    val updatedReplies = comment.replies.map { reply ->
                        if (reply.id == id) reply.copy(
                            isLiked = isCurrentlyLiked,
                            likeCount = reply.likeCount + if (isCurrentlyLiked) 1 else -1
                        ) else reply
                    }
                    comment.copy(replies = updatedReplies)
                }
            }
            state.copy(comments = updatedComments)
        }
    }
}

package com.welbenex.vision.app.ui.videodetail

import com.welbenex.vision.app.data.model.Comment
import kotlinx.coroutines.flow.update

internal suspend fun VideoDetailViewModel.toggleCommentLike2(
    isCurrentlyLiked: Boolean,
    id: Int,
) {
        // On success the state is left unchanged.
        val likeResult = if (isCurrentlyLiked) {
            apiService.unlikeComment(id)
        } else {
            apiService.likeComment(id)
        }
        // On failure, roll back the like state and count of the matching comment or reply.
        likeResult.onFailure {
            _uiState.update { state ->
                state.copy(
                    comments = state.comments.map { comment ->
                        when {
                            // A top-level comment match wins; replies are only searched under
                            // comments with a different id.
                            comment.id == id -> comment.copy(
                                isLiked = isCurrentlyLiked,
                                likeCount = if (isCurrentlyLiked) comment.likeCount + 1 else comment.likeCount - 1,
                            )

                            else -> comment.copy(
                                replies = comment.replies.map { reply ->
                                    if (reply.id == id) {
                                        reply.copy(
                                            isLiked = isCurrentlyLiked,
                                            likeCount = if (isCurrentlyLiked) reply.likeCount + 1 else reply.likeCount - 1,
                                        )
                                    } else {
                                        reply
                                    }
                                },
                            )
                        }
                    }
                )
            }
        }
    }

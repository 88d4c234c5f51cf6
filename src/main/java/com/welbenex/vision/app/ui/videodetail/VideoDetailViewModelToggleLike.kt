package com.welbenex.vision.app.ui.videodetail

import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.update

/**
 * Only a failed request changes state here; currentLikeCount and wasLiked are the values restored
 * on failure.
 */
internal suspend fun VideoDetailViewModel.applyToggleLike(post: Post, currentLikeCount: Int) {
    val wasLiked = post.isLiked
    val result = if (wasLiked) {
        apiService.unlikePost(post.id)
    } else {
        apiService.likePost(post.id)
    }
    result.onFailure { e ->
        // 恢复旧计数
        _uiState.update { state: VideoDetailUiState ->
            var newState = state
            // Rolls back only the entry matching the current post's id; with no current post the
            // list is left as is.
            newState.currentPost?.let { curPost ->
                val updated = newState.posts.map { p ->
                    if (p.id == curPost.id) p.copy(
                        likeCount = currentLikeCount,
                        isLiked = wasLiked
                    )
                    else p
                }
                newState = newState.copy(posts = updated)
            }
            newState
        }
        // Uses a fixed message when the exception carries none.
        _uiState.update { it.copy(errorMessage = e.message ?: "操作失败") }
    }
}

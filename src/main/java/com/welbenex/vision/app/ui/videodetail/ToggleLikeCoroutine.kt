/*
 * Sends a like or unlike request for a post, based on its pre-tap isLiked flag, and on failure
 * restores the post's like state and publishes an error.
 */
package com.welbenex.vision.app.ui.videodetail

import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.update

internal suspend fun VideoDetailViewModel.toggleLikeCoroutine
    (post: Post, currentLikeCount: Int) {
    val result = if (post.isLiked) {
        apiService.unlikePost(post.id)
    } else {
        apiService.likePost(post.id)
    }

    result.onFailure { e ->
        // 回滚乐观更新
        _uiState.update { state ->
            state.currentPost?.let { current ->
                val updatedPosts = state.posts.map { p ->
                    if (p.id == post.id) {
                        // Rollback goes to the toggled post by its id, restoring the old flag and
                        // count.
                        p.copy(
                            isLiked = post.isLiked,
                            likeCount = currentLikeCount
                        )
                    } else p
                }
                // The rollback only applies when currentPost is non-null; otherwise the state is
                // returned unchanged.
                state.copy(posts = updatedPosts)
            } ?: state
        }
        // The fallback text covers failures whose exception has no message.
        _uiState.update { it.copy(actionError = e.message ?: "操作失败") }
    }
}

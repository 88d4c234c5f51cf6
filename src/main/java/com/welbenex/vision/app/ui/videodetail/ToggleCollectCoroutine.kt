/*
 * Sends a favorite or unfavorite request for a post, chosen from the post's pre-tap flag, and
 * reconciles the view model state with the result: an unfavorite made from the favorites list also
 * drops the local record, and a failure restores the post and publishes an error.
 */
package com.welbenex.vision.app.ui.videodetail

import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.update

internal suspend fun VideoDetailViewModel.toggleCollectCoroutine
    (post: Post, currentFavoriteCount: Int) {
    val result = if (post.isFavorited) {
        apiService.unfavoritePost(post.id)
    } else {
        apiService.favoritePost(post.id)
    }

    result.onSuccess {
        if (post.isFavorited && _uiState.value.isFromMyFavorites) {
            myFavoritesRepository.deleteByPostId(post.id)
        }
    }

    result.onFailure { e ->
        // 回滚乐观更新
        _uiState.update { state ->
            state.currentPost?.let { current ->
                val updatedPosts = state.posts.map { p ->
                    if (p.id == post.id) {
                        // Rollback targets the toggled post by post.id, and puts
                        // back the old flag and count.
                        p.copy(
                            isFavorited = post.isFavorited,
                            favoriteCount = currentFavoriteCount
                        )
                    } else p
                }
                state.copy(posts = updatedPosts)
            } ?: state
        }
        // The error is set in its own update, so it appears even when currentPost is null and no
        // rollback happened; the fallback text covers exceptions that have no message.
        _uiState.update { it.copy(actionError = e.message ?: "操作失败") }
    }
}

package com.welbenex.vision.app.ui.videodetail

import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.update

internal suspend fun VideoDetailViewModel.toggleCollect2(
    post: Post,
    currentFavoriteCount: Int,
) {
        val favoriteResult = if (post.isFavorited) {
            apiService.unfavoritePost(post.id)
        } else {
            apiService.favoritePost(post.id)
        }

        // The local favorites copy is removed only after a successful unfavorite opened from My
        // Favorites.
        if (favoriteResult.isSuccess && post.isFavorited && _uiState.value.isFromMyFavorites) {
            myFavoritesRepository.deleteByPostId(post.id)
        }

        // On failure, restore the previous favorite state of the current post.
        favoriteResult.onFailure { e ->
            _uiState.update { state ->
                val currentPost = state.currentPost
                if (currentPost == null) {
                    state
                } else {
                    // Rollback matches state.currentPost, not the post argument, and restores the
                    // count passed in by the caller.
                    val updatedPosts = state.posts.map {
                        if (it.id == currentPost.id) {
                            it.copy(
                                favoriteCount = currentFavoriteCount,
                                isFavorited = post.isFavorited,
                            )
                        } else {
                            it
                        }
                    }
                    state.copy(posts = updatedPosts)
                }
            }
            _uiState.update { it.copy(error = e.message ?: "操作失败") }
        }
    }

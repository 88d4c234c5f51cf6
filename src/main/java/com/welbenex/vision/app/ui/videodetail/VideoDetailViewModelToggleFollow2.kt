package com.welbenex.vision.app.ui.videodetail

import kotlinx.coroutines.flow.update

internal suspend fun VideoDetailViewModel.toggleFollow2(
    authorId: Int,
    wasFollowing: Boolean,
) {
        val result = if (wasFollowing) {
            apiService.unfollowUser(authorId)
        } else {
            apiService.followUser(authorId)
        }
        // Only failure touches state: isFollowing goes back to its prior value and the error is
        // shown.
        result.onFailure { e ->
            _uiState.update {
                it.copy(
                    isFollowing = wasFollowing,
                    error = e.message ?: "操作失败",
                )
            }
        }
    }

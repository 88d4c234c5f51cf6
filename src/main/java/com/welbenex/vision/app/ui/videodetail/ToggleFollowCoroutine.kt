/*
 * Sends a follow or unfollow request for the author and, on failure, restores the prior follow
 * flag and sets an error message.
 */
package com.welbenex.vision.app.ui.videodetail

import kotlinx.coroutines.flow.update

internal suspend fun VideoDetailViewModel.toggleFollowCoroutine(wasFollowing: Boolean, authorId: Int) {
    val result = if (wasFollowing) {
        apiService.unfollowUser(authorId)
    } else {
        apiService.followUser(authorId)
    }
    result.onFailure { e ->
        _uiState.update { it.copy(isFollowing = wasFollowing, actionError = e.message ?: "操作失败") }
    }
}

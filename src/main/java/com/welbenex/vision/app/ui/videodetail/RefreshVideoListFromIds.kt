/*
 * Refreshes each post id in turn, rereads those posts keeping only videos, then writes the list,
 * chosen index and follow/ownership flags into the UI state.
 */
package com.welbenex.vision.app.ui.videodetail

import android.util.Log

import com.welbenex.vision.app.data.store.UserStore

import kotlinx.coroutines.flow.update

/**
 * 后台逐个刷新帖子详情，然后重新读取视频列表并更新界面状态
 */
suspend fun VideoDetailViewModel.refreshVideoListFromIds(
    ids: List<Int>,
    initialIndex: Int,
    from: String,
    postId: Int
) {
    // Only the focused post refreshes non-silently; every other id passes silent = true.
    ids.forEach { id ->
        postRepository.refreshPostDetail(id, silent = id != postId, false)
    }
    val videos = postRepository.getPostsByIdsOnce(ids).filter { it.type == "video" }
    if (videos.isEmpty()) return
    // Uses the focused post's position when found; otherwise clamps initialIndex, e.g. 7 with 3
    // videos gives 2.
    val currentIndex = videos.indexOfFirst { it.id == postId }.takeIf { it >= 0 }
        ?: initialIndex.coerceIn(0, videos.size - 1)
    val currentPost = videos.getOrNull(currentIndex)
    val currentUserId = UserStore.getUser()?.id
    _uiState.update {
        it.copy(
            videos = videos,
            initialIndex = currentIndex,
            currentIndex = currentIndex,
            isFollowing = currentPost?.user?.isFollowing == true,
            isOwnVideo = currentUserId != null && currentPost?.user?.id == currentUserId,
            currentUserId = currentUserId
        )
    }
    Log.d("VideoDetailViewModel", "从 $from 后台刷新视频列表完成: count=${videos.size}")
}

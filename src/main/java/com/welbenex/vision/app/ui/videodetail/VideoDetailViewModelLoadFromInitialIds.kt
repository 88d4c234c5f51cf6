/*
 * Refreshes the posts named in ids one at a time, keeps only those of type "video", and merges
 * them by id into the UI state's post list. It then recomputes the follow and ownership flags from
 * the post at the current index.
 */
package com.welbenex.vision.app.ui.videodetail

import android.util.Log
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.store.UserStore
import kotlinx.coroutines.flow.update

/** 后台逐个刷新 ids 中的帖子，只保留视频类型，并合并进当前列表 */
private suspend fun VideoDetailViewModel.loadFromInitialIdsBody(ids: List<Int>, postId: Int, from: String) {
    // LinkedHashMap keeps the order of ids, and a repeated id keeps the last fetched version.
    val byId = LinkedHashMap<Int, Post>()
    for (id in ids) {
        // The second flag is true for every id except postId; failed refreshes are skipped without
        // logging.
        postRepository.refreshPostDetail(id, id != postId, false).onSuccess { fresh ->
            if (fresh.type == "video") {
                byId[fresh.id] = fresh
            }
        }
    }
    // If no video post was fetched, the state is left unchanged.
    if (byId.isEmpty()) {
        return
    }
    _uiState.update { state ->
        val mergedPosts = mergeById(state.posts, byId) { it.id }
        // An out-of-range index gives null, and then the previous flags are kept.
        val currentPost = mergedPosts.getOrNull(state.currentIndex)
        val uid = UserStore.getUser()?.id
        val isFollowing = if (currentPost == null) {
            state.isFollowing
        } else {
            currentPost.user.isFollowing == true
        }
        val isOwnPost = if (currentPost == null) {
            state.isOwnPost
        } else {
            // Without a logged-in user the post never counts as your own.
            uid != null && currentPost.user.id == uid
        }
        state.copy(
            posts = mergedPosts,
            isFollowing = isFollowing,
            isOwnPost = isOwnPost,
            currentUserId = uid ?: state.currentUserId
        )
    }
    Log.d("VideoDetailViewModel", "从 $from 后台刷新视频列表完成: count=${byId.size}")
}

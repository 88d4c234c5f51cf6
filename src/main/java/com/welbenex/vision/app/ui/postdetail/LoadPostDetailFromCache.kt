package com.welbenex.vision.app.ui.postdetail

import android.util.Log
import com.welbenex.vision.app.data.store.UserStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The cached post is shown at once when present, and fresh comments and post data are fetched in
 * the background either way.
 */
private suspend fun PostDetailViewModel.loadPostDetailFromCache(scope: CoroutineScope, from: String, id: Int) {
    val currentUserId = UserStore.getUser()?.id

    // 根据 from 从对应的数据库中获取帖子，取不到时回退到帖子缓存
    val post = when (from) {
        "my_notes" -> myNotesRepository.getPostByIdOnce(id) ?: postRepository.getPostDetailOnce(id)
        "my_favorites" -> {
            // 优先从收藏列表获取
            myFavoritesRepository.getPostByIdOnce(id) ?: postRepository.getPostDetailOnce(id)
        }
        else -> postRepository.getPostDetailOnce(id)
    }
    
    if (post != null) {
        // isOwnPost is false whenever there is no logged-in user.
        _uiState.update { state ->
            state.copy(
                post = post,
                isLoading = false,
                isFollowing = post.user.isFollowing == true,
                isAuthenticated = true,
                isOwnPost = currentUserId != null && post.user.id == currentUserId,
                currentUserId = currentUserId
            )
        }
        Log.d("PostDetailViewModel", "从缓存加载帖子详情: postId=$id, from=$from")
    } else {
        // With no cached post the screen stays loading until the background refresh fills it in.
        _uiState.update { it.copy(isLoading = true) }
    }
    
    // 独立异步加载评论
    scope.launch {
        loadComments(id)
    }
    
    // 同时后台获取最新数据
    scope.launch {
        // This runs even on a cache hit, so newer server data may replace the cached view.
        refreshPostDetail(id)
    }
}

package com.welbenex.vision.app.ui.postdetail

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.store.UserStore
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 加载帖子详情。
 *
 * 根据传入的 from 参数确定先读取的本地数据源：
 *   - "my_notes" -> 先从 [myNotesRepository] 读取，读不到再从 [postRepository] 读取
 *   - "my_favorites" -> 先从 [myFavoritesRepository] 读取，读不到再从 [postRepository] 读取
 *   - 其它 -> 从 [postRepository] 读取
 * 之后再启动两个后台任务，分别处理帖子详情和评论。
 */
fun PostDetailViewModel.loadPostDetail(id: Int, from: String) {
    viewModelScope.launch {
        val user = UserStore.getUser()
        val currentUserId = user?.id

        // A null from the list-specific repository falls back to postRepository.
        val localPost: Post? = when (from) {
            "my_notes" -> myNotesRepository.getPostByIdOnce(id)
                ?: postRepository.getPostDetailOnce(id)
            "my_favorites" -> myFavoritesRepository.getPostByIdOnce(id)
                ?: postRepository.getPostDetailOnce(id)
            else -> postRepository.getPostDetailOnce(id)
        }

        if (localPost != null) {
            // A cached post is shown at once, and isOwnPost stays false when no user is logged in.
            _uiState.update {
                it.copy(
                    post = localPost,
                    isLoading = false,
                    isFollowing = localPost.user.isFollowing == true,
                    isLoaded = true,
                    isOwnPost = currentUserId != null && localPost.user.id == currentUserId,
                    currentUserId = currentUserId
                )
            }
            Log.d("PostDetailViewModel", "从缓存加载帖子详情: postId=$id, from=$from")
        } else {
            // With nothing cached the screen shows loading, and the API calls below run either
            // way.
            _uiState.update { it.copy(isLoading = true) }
        }

        // The detail and comment requests run as two concurrent child coroutines of this launch.
        launch {
            refreshPostDetailFromApi(id)
        }

        launch {
            // isCommentsPending is read when this child coroutine starts, not when the comment
            // load finishes.
            loadPostCommentsFromApi(
                postId = id,
                preservePendingLocal = isCommentsPending
            )
        }
    }
}

/*
 * Turns a comma-separated string of post ids into the video list held in the detail screen's UI
 * state. It first looks the ids up in the local post repository. If any cached video posts come
 * back, it publishes them at once and then starts a background refresh of related videos and a
 * server sync. Otherwise it sets the loading flag, fetches each post from the API one by one, and
 * publishes what arrived. Both paths choose the starting index the same way and record the feed
 * context (source, tag, user) in the state. Failures end up in the state's error field rather than
 * being thrown.
 */
package com.welbenex.vision.app.ui.videodetail

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.store.UserStore
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * VideoDetailViewModel.loadFromInitialIds 的协程体
 * 从初始路由 ids 加载视频列表
 *
 * 从 initialPostIds 参数获取视频ID列表
 * 优先从本地缓存加载，缓存为空时从服务器逐条获取
 */
internal class VideoDetailLoadFromInitialIds(
    private val initialPostIds: String,
    private val model: VideoDetailViewModel,
    private val initialIndex: Int,
    private val from: String,
    private val postId: Int,
    private val tagId: Int?,
    private val tagName: String,
    private val userId: Int?,
) {
/**
 * Parsing drops blank, non-numeric and non-positive entries and keeps duplicates; for example " 5,
 * x,0,7" becomes [5, 7].
 */
suspend fun invoke() {
        // 解析 ID 列表
        val ids = initialPostIds.split(",")
            .mapNotNull { it.trim().toIntOrNull() }
            .filter { it > 0 }

        if (ids.isEmpty()) {
            model._uiState.update {
                it.copy(isLoading = false, error = "无效的视频列表")
            }
            return
        }

        // 从本地缓存加载该 ID 列表的视频
        val cachedPosts = model.postRepository.getPostsByIdsOnce(ids)
            .filter { it.type == "video" }

        // Only posts of type "video" count here. If the cache holds the ids but none of them are
        // videos, control falls through to the network path.
        if (cachedPosts.isNotEmpty()) {
            // 本地有缓存，直接使用
            val currentIndex = cachedPosts.indexOfFirst { it.id == postId }
                .takeIf { it >= 0 }
                ?: initialIndex.coerceIn(0, cachedPosts.lastIndex)
            // The start index is the position of postId if it is present, else initialIndex
            // clamped to the list. For example, with 3 posts, no match and initialIndex 7, the
            // index is 2.
            val currentUserId = UserStore.getUser()?.id
            val currentPost = cachedPosts.getOrNull(currentIndex)

            // isOwner is true only for a logged-in user who authored the selected post; hasMore =
            // true with nextPage = 1 makes later paging begin at the first page.
            model._uiState.update {
                it.copy(
                    videoPosts = cachedPosts,
                    currentIndex = currentIndex,
                    currentVideoIndex = currentIndex,
                    isLoading = false,
                    isFollowing = currentPost?.user?.isFollowing == true,
                    hasMore = true,
                    nextPage = 1,
                    isOwner = currentUserId != null && currentPost?.user?.id == currentUserId,
                    currentUserId = currentUserId,
                    feedFrom = from,
                    feedTagId = tagId,
                    feedTagName = tagName,
                    feedUserId = userId,
                )
            }

            model.viewModelScope.launch {
                model.refreshRelatedVideos(postId)
            }

            Log.d("VideoDetailViewModel", "从 $from 缓存加载视频列表: count=${cachedPosts.size}, initialIndex=$currentIndex")

            // 后台从服务端同步该 ID 列表的数据
            model.viewModelScope.launch {
                // The sync receives the full id list, not just the ids that were cached, so posts
                // missing locally can be filled in.
                model.syncPostsFromServer(ids, from, postId)
            }
            return
        }

        // 本地无缓存，进入加载状态后从服务端逐条获取完整 Post
        model._uiState.update { it.copy(isLoading = true) }

        val fetched = mutableListOf<Post>()
        // Ids are fetched sequentially and in order. A failed request, a null body or a non-video
        // post is skipped without any error. The second argument is true for every id except
        // postId.
        ids.forEach { id ->
            model.apiService.getPost(id, id != postId).getOrNull()
                ?.data?.let { post ->
                    if (post.type == "video") {
                        fetched.add(post)
                        // Posts from sources listed in FEED_SOURCES_SKIP_DISCOVER_CACHE stay in
                        // memory only and are not written to the repository.
                        if (!VideoDetailViewModel.FEED_SOURCES_SKIP_DISCOVER_CACHE.contains(from)) {
                            model.postRepository.insertOrUpdatePost(post)
                        }
                    }
                }
        }
        // This is reached when every request failed or none returned a video.
        if (fetched.isEmpty()) {
            model._uiState.update { it.copy(isLoading = false, error = "暂无视频") }
            return
        }
        val currentIndex = fetched.indexOfFirst { it.id == postId }
            .takeIf { it >= 0 }
            ?: initialIndex.coerceIn(0, fetched.lastIndex)
        val currentUserId = UserStore.getUser()?.id
        val selectedPost = fetched.getOrNull(currentIndex)
        model._uiState.update {
            it.copy(
                videoPosts = fetched,
                currentIndex = currentIndex,
                currentVideoIndex = currentIndex,
                isLoading = false,
                isFollowing = selectedPost?.user?.isFollowing == true,
                hasMore = true,
                nextPage = 1,
                isOwner = currentUserId != null && selectedPost?.user?.id == currentUserId,
                currentUserId = currentUserId,
                feedFrom = from,
                feedTagId = tagId,
                feedTagName = tagName,
                feedUserId = userId,
            )
        }
        // The network path refreshes the video list, while the cache path refreshes related videos
        // instead; neither launch is awaited.
        model.viewModelScope.launch { model.refreshVideoList(postId) }
        Log.d("VideoDetailViewModel", "从 $from 加载视频列表: count=${fetched.size}, initialIndex=$currentIndex")
}
}

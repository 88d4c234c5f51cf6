/*
 * Chooses which paginated post endpoint serves a given page of the video detail feed. The choice
 * depends on the feed source in the state snapshot and on the profile user id captured at
 * construction.
 */
package com.welbenex.vision.app.ui.videodetail

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.Post

/**
 * VideoDetailViewModel.loadMorePosts 中按页拉取帖子的协程体
 */
internal class VideoDetailLoadMorePosts(
    private val state: VideoDetailUiState,
    private val model: VideoDetailViewModel,
    private val query: String,
    private val profileUserId: Int?,
) {
/**
 * The endpoint's Result is returned untouched, so the caller handles any failure and the paging.
 */
suspend fun invoke(page: Int): Result<ApiResponse<PaginatedResponse<Post>>> {
        return when {
            // This check comes before the profile check, so "search_mine" wins even when
            // profileUserId is set. Every branch asks for 10 posts per page with the same query.
            state.feedFrom == "search_mine" -> {
                // 搜索自己的视频：使用 getMyPosts 接口
                model.apiService.getMyPosts(
                    page = page,
                    perPage = 10,
                    search = query
                )
            }
            profileUserId != null -> {
                // 指定用户的视频：使用 getUserPosts 接口
                model.apiService.getUserPosts(
                    userId = profileUserId,
                    page = page,
                    perPage = 10,
                    search = query
                )
            }
            else -> {
                // This general listing is used when the feed is not "search_mine" and no profile
                // user id is given.
                model.apiService.getPosts(
                    page = page,
                    perPage = 10,
                    search = query
                )
            }
        }
    }
}

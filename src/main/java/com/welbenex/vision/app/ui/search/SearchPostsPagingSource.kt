/*
 * Loads keyword search results page by page, sending the keyword as the search filter to the
 * listing call that the scope selects. Keys are 1-based page numbers. Neighbour keys come from the
 * server's pagination meta, or from the requested page when meta is missing. Failures become Error
 * results instead of exceptions.
 */
package com.welbenex.vision.app.ui.search

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.network.ApiClient

/**
 * 搜索结果分页源，按 keyword 拉 Post 列表。同一份 PagingSource 跑三个 scope（全站/我发布的/他人发布的）
 * — 复用同一条 [ApiService] 语义，仅切换端点与 userId 过滤。
 */
class SearchPostsPagingSource(
    private val keyword: String,
    private val scope: SearchScope = SearchScope.All,
) : PagingSource<Int, Post>() {

    // Reload from the page after the anchor's previous page, or from the first page.
    override fun getRefreshKey(state: PagingState<Int, Post>): Int? {
        return state.anchorPosition?.let { anchor ->
            state.closestPageToPosition(anchor)?.prevKey?.plus(1) ?: 1
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Post> {
        // A blank keyword skips the network and returns one empty page with no keys, so paging
        // stops at once.
        if (keyword.isBlank()) {
            return LoadResult.Page(data = emptyList(), prevKey = null, nextKey = null)
        }
        val page = params.key ?: 1
        // The requested size is clamped to 10..30; for example, a loadSize of 60 becomes 30 and 5
        // becomes 10.
        val pageSize = params.loadSize.coerceIn(10, 30)
        return try {
            val response = when (val s = scope) {
                SearchScope.All -> ApiClient.apiService.getPosts(
                    page = page, pageSize = pageSize, search = keyword,
                )
                SearchScope.Mine -> ApiClient.apiService.getMyPosts(
                    page = page, pageSize = pageSize, search = keyword,
                )
                is SearchScope.User -> ApiClient.apiService.getUserPosts(
                    userId = s.userId,
                    page = page, pageSize = pageSize, search = keyword,
                )
            }
            // A failed result returns an Error from load, and a success with null data ends paging
            // with an empty page.
            val paginated = response.getOrElse { return LoadResult.Error(it) }.data
                ?: return LoadResult.Page(data = emptyList(), prevKey = null, nextKey = null)
            val currentPage = paginated.meta?.currentPage ?: page
            // Without meta both values equal the requested page, so nextKey is null and no further
            // page loads; with currentPage 2 and lastPage 5, prevKey is 1 and nextKey is 3.
            val lastPage = paginated.meta?.lastPage ?: page
            LoadResult.Page(
                data = paginated.data,
                prevKey = if (currentPage <= 1) null else currentPage - 1,
                nextKey = if (currentPage >= lastPage) null else currentPage + 1,
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}

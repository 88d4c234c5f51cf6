/*
 * Extends VideoDetailViewModel with a paging loop that fetches pages after startPage until one
 * adds new posts to _uiState or paging stops. Each page's meta decides whether more remain, and
 * every exit clears isLoadingMore and records the last page reached.
 */
package com.welbenex.vision.app.ui.videodetail

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.update

internal suspend fun VideoDetailViewModel.loadMoreVideoPages2(
    startPage: Int,
    fetchPage: suspend (Int) -> Result<ApiResponse<PaginatedResponse<Post>>>,
) {
        var page = startPage
        var loaded = false
        var hasMore = true

        // Keep fetching until a page yields new video posts or there are no more pages.
        while (hasMore && !loaded) {
            val nextPage = page + 1
            val result = fetchPage(nextPage)
            // On failure the state keeps the last page reached, so a later call can resume from
            // there.
            if (result.isFailure) {
                _uiState.update { it.copy(hasMorePages = hasMore, currentPage = page, isLoadingMore = false) }
                return
            }

            val envelope = result.getOrNull()
            val paginated = envelope?.data
            val incoming = paginated?.data.orEmpty()
            val meta = paginated?.meta
            // Without meta both values fall back to the requested page, e.g. requesting 3 gives
            // currentPage 3 and lastPage 3.
            val currentPage = meta?.currentPage ?: nextPage
            val lastPage = meta?.lastPage ?: nextPage
            // A reply for the same or an earlier page would otherwise loop forever, so paging
            // stops instead.
            if (currentPage <= page) {
                hasMore = false
                break
            }

            hasMore = pageHasMore(currentPage, lastPage)
            page = currentPage

            // Ids are read from the current state, which changes only when a page contributes
            // items.
            val knownIds = _uiState.value.posts.map { it.id }.toSet()
            val uniqueItems = unseenItems(knownIds, incoming, { it.id }) { it.type == "video" }

            if (uniqueItems.isNotEmpty()) {
                _uiState.update { state ->
                    state.copy(
                        posts = state.posts + uniqueItems,
                        hasMorePages = hasMore,
                        currentPage = page,
                        isLoadingMore = false,
                    )
                }
                // Ends the loop after the first page that contributes items.
                loaded = true
            }
        }

        // Covers exits without new items, such as pages holding only known or non-video posts.
        if (!loaded) {
            _uiState.update { it.copy(hasMorePages = hasMore, currentPage = page, isLoadingMore = false) }
        }
}

/*
 * Loads one page of the user's own posts, 20 per page, filtered by collection id cid, and merges
 * it into the view model's UI state. Page 1 replaces the list; later pages append to it. Loading
 * flags are set before the request and cleared on both success and failure.
 */
package com.welbenex.vision.app.ui.profile

import kotlinx.coroutines.flow.update

/** 分类笔记加载动作包装 */
private class LoadCollectionFilteredNotesAction(
    private val viewModel: ProfileViewModel,
    private val page: Int,
    private val cid: Int
) {
            suspend operator fun invoke() {
                    // On page 1, an empty list shows the full loading state, while existing notes
                    // show a refresh state and stay visible.
                    if (page == 1) viewModel._uiState.update { s ->
                        s.copy(
                            collectionFilteredLoading = s.collectionFilteredNotes.isEmpty(),
                            collectionFilteredRefreshing = s.collectionFilteredNotes.isNotEmpty(),
                            collectionFilteredDataLoaded = false
                        )
                    } else viewModel._uiState.update { it.copy(collectionFilteredLoadingMore = true) }
                    viewModel.api.getMyPosts(page = page, perPage = 20, collectionId = cid).onSuccess { resp ->
                        val rawPosts = resp.data?.data ?: emptyList()
                        val meta = resp.data?.meta
                        // Missing meta falls back to the requested page and lastPage 1. For
                        // example, page 3 without meta gives hasMore 3 < 1, which is false, so
                        // paging stops.
                        val currentPage = meta?.currentPage ?: page
                        val lastPage = meta?.lastPage ?: 1
                        viewModel._uiState.update {
                            it.copy(
                                collectionFilteredNotes = if (page == 1) rawPosts else it.collectionFilteredNotes + rawPosts,
                                collectionFilteredPage = currentPage,
                                collectionFilteredHasMorePages = currentPage < lastPage,
                                collectionFilteredLoading = false,
                                collectionFilteredLoadingMore = false,
                                collectionFilteredRefreshing = false,
                                collectionFilteredDataLoaded = true
                            )
                        }
                    }.onFailure { viewModel._uiState.update {
                        // On failure the notes and page number stay as they were.
                        // collectionFilteredDataLoaded is not set here, so after a failed page-1
                        // load it stays false.
                        it.copy(
                            collectionFilteredLoading = false,
                            collectionFilteredLoadingMore = false,
                            collectionFilteredRefreshing = false
                        )
                    } }
    }
}

/*
 * Fetches one page of twenty of the user's posts in collection cid into the collectionFiltered
 * fields of the profile UI state, leaving the global notes list alone. Page 1 replaces the list
 * and later pages append; the page meta decides whether more remain.
 */
package com.welbenex.vision.app.ui.profile

import kotlinx.coroutines.flow.update

/** 笔记文件夹筛选：分页拉取 [getMyPosts]，不写全局 [ProfileUiState.notes]。 */
internal suspend fun ProfileViewModel.loadCollectionFilteredNotes(page: Int, cid: Int) {
    // On page 1, an empty list gets the full loading state, while an existing list stays visible
    // under a refresh indicator.
    if (page == 1) {
        _uiState.update {
            it.copy(
                collectionFilteredLoading = it.collectionFilteredNotes.isEmpty(),
                collectionFilteredRefreshing = it.collectionFilteredNotes.isNotEmpty(),
                collectionFilteredDataLoaded = false
            )
        }
    } else {
        _uiState.update { it.copy(collectionFilteredLoadingMore = true) }
    }
    api.getMyPosts(page, 20, cid).onSuccess { resp ->
        val pageData = resp.data
        val list = pageData?.data.orEmpty()
        val meta = pageData?.meta
        // Without meta, current falls back to page and last to 1, so page 2 reports no more pages
        // since 2 < 1 is false.
        val current = meta?.currentPage ?: page
        val last = meta?.lastPage ?: 1
        _uiState.update {
            it.copy(
                collectionFilteredNotes = if (page == 1) list else it.collectionFilteredNotes + list,
                collectionFilteredPage = current,
                collectionFilteredHasMorePages = current < last,
                collectionFilteredLoading = false,
                collectionFilteredRefreshing = false,
                collectionFilteredLoadingMore = false,
                collectionFilteredDataLoaded = true
            )
        }
    }.onFailure {
        // Failure clears only the busy flags; the list and collectionFilteredDataLoaded keep their
        // previous values.
        _uiState.update {
            it.copy(
                collectionFilteredLoading = false,
                collectionFilteredRefreshing = false,
                collectionFilteredLoadingMore = false
            )
        }
    }
}

/*
 * Holds the search box text and the last submitted keyword, and turns the submitted keyword into a
 * stream of paged posts. Typing only changes the input. submitSearch copies it into the submitted
 * keyword, and flatMapLatest then swaps to a new Pager and drops the old one. clearKeyword resets
 * both values, which gives empty paging data.
 */
package com.welbenex.vision.app.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/** 搜索页面的 Paging ViewModel（无 Hilt，手动注入 SearchScope） */
class SearchViewModel(
    application: Application,
    internal val scope: SearchScope
) : AndroidViewModel(application) {

    private val _searchInput = MutableStateFlow("")
    val searchInput: StateFlow<String> = _searchInput.asStateFlow()

    private val _submittedKeyword = MutableStateFlow("")
    val submittedKeyword: StateFlow<String> = _submittedKeyword.asStateFlow()

    fun updateSearchInput(text: String) { _searchInput.value = text }

    /**
     * Trimming means "  cat " searches for "cat". Input made only of spaces becomes blank and
     * shows the empty result.
     */
    fun submitSearch() { _submittedKeyword.value = _searchInput.value.trim() }

    fun clearKeyword() { _searchInput.value = ""; _submittedKeyword.value = "" }

    val postFlow: Flow<PagingData<Post>> = _submittedKeyword.flatMapLatest { keyword ->
        if (keyword.isBlank()) {
            flowOf(PagingData.empty<Post>())
        } else {
            // The factory runs on every refresh, so each refresh builds a new paging source for
            // the same keyword.
            Pager(
                config = PagingConfig(pageSize = 20, enablePlaceholders = false, initialLoadSize = 20),
                pagingSourceFactory = { SearchPostsPagingSource(keyword, scope) }
            ).flow
        }
    }.cachedIn(viewModelScope)
}

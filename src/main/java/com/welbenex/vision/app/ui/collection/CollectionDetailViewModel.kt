/*
 * Holds the state of one collection's detail screen: the collection's details, a paged list of its
 * posts, and a picker of the user's own posts that can be added to or removed from it. Every
 * method writes into one MutableStateFlow of CollectionDetailUiState through update, and the UI
 * observes it through uiState. Network calls run in viewModelScope, and their results are handled
 * with onSuccess and onFailure. Details and posts load independently, so a failure loading details
 * never stops the post list. The main list and the picker each keep their own page, has-more and
 * loading flags, but they share the single error field.
 */
package com.welbenex.vision.app.ui.collection

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * collectionId is fixed for the life of the instance and is sent with every collection request.
 */
class CollectionDetailViewModel(
    application: Application,
    private val collectionId: Int
) : AndroidViewModel(application) {

    private val api: ApiService = ApiClient.apiService

    /**
     * All screen state lives in this one flow. Each update copies the state, so concurrent
     * coroutines change only the fields they name.
     */
    private val _uiState = MutableStateFlow(CollectionDetailUiState())
    val uiState: StateFlow<CollectionDetailUiState> = _uiState.asStateFlow()

    /**
     * Both calls only launch coroutines and return at once, so the details and the first page of
     * posts load in parallel, and either may finish first.
     */
    init {
        loadCollection()
        loadPosts(page = 1)
    }

    /**
     * Only a success with non-null data replaces the collection. A failure or empty data leaves
     * the current details as they are.
     */
    fun loadCollection() {
        viewModelScope.launch {
            val result = api.getCollection(collectionId)
            result.onSuccess { resp ->
                resp.data?.let { dto ->
                    _uiState.update { it.copy(collection = dto) }
                }
            }
            // 合集详情加载失败不阻断帖子列表
        }
    }

    /**
     * Unlike loadPosts, this always asks for page 1 and replaces the list. Earlier appended pages
     * are dropped, and currentPage is reset to 1.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true, error = null) }

            // This launches its own coroutine, so the details reload alongside the posts request
            // and are not awaited.
            loadCollection()

            api.getCollectionPosts(collectionId, page = 1, perPage = 20)
                .onSuccess { resp ->
                    val posts = resp.data?.data.orEmpty()
                    val meta = resp.data?.meta
                    // hasMorePages compares the meta pages. For example, currentPage 1 and
                    // lastPage 3 gives true. With no meta, both fall back to 1, so 1 < 1 is false
                    // and paging stops.
                    _uiState.update {
                        it.copy(
                            posts = posts,
                            isRefreshing = false,
                            currentPage = 1,
                            hasMorePages = (meta?.currentPage ?: 1) < (meta?.lastPage ?: 1),
                            hasLoaded = true,
                            error = null
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // On failure, the posts already shown stay on screen, and only the flag
                        // and the message change.
                        it.copy(
                            isRefreshing = false,
                            error = e.message ?: "刷新失败"
                        )
                    }
                }
        }
    }

    private fun loadPosts(page: Int) {
        viewModelScope.launch {
            _uiState.update {
                // The full-screen isLoading flag is set only for a first page with nothing shown.
                // Every other request uses isLoadingMore.
                if (page == 1 && it.posts.isEmpty()) {
                    it.copy(isLoading = true, error = null)
                } else {
                    it.copy(isLoadingMore = true)
                }
            }

            api.getCollectionPosts(collectionId, page = page, perPage = 20)
                .onSuccess { resp ->
                    val newPosts = resp.data?.data.orEmpty()
                    val meta = resp.data?.meta
                    // If meta is missing, currentPage falls back to the requested page and
                    // lastPage falls back to 1. For example, requesting page 3 with no meta gives
                    // 3 < 1, which is false, so no further pages are offered.
                    val currentPage = meta?.currentPage ?: page
                    val lastPage = meta?.lastPage ?: 1

                    _uiState.update {
                        // A later page that no longer follows the list (a refresh landed first) is
                        // dropped.
                        if (page != 1 && it.currentPage != page - 1) return@update it.copy(isLoadingMore = false)
                        // Page 1 replaces the list, and later pages are appended as returned, with
                        // no check for duplicate ids.
                        it.copy(
                            posts = if (page == 1) newPosts else it.posts + newPosts,
                            isLoading = false,
                            isLoadingMore = false,
                            currentPage = currentPage,
                            hasMorePages = currentPage < lastPage,
                            hasLoaded = true,
                            error = null
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // The error is shown only when the list is empty. A failed load-more just
                        // clears its flag and leaves currentPage unchanged, so the next loadMore
                        // asks for the same page again.
                        it.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            error = if (it.posts.isEmpty()) e.message ?: "加载失败" else null
                        )
                    }
                }
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // This skips the request while a load-more is running, after the last page, or before any
        // posts have arrived. Otherwise it asks for the page after currentPage.
        if (state.isLoadingMore || !state.hasMorePages || state.posts.isEmpty()) return
        loadPosts(state.currentPage + 1)
    }

    /**
     * The post is removed locally before the server answers. postCount drops by one but never
     * below 0, so a count of 0 stays 0.
     */
    fun removePost(post: Post) {
        // 乐观移除
        _uiState.update {
            val filtered = it.posts.filter { p -> p.id != post.id }
            it.copy(
                posts = filtered,
                collection = it.collection?.copy(
                    postCount = (it.collection.postCount - 1).coerceAtLeast(0)
                )
            )
        }

        // On success, the details are reloaded to take the server's postCount. On failure, refresh
        // reloads page 1 from the server, which brings back the removed post.
        viewModelScope.launch {
            api.removePostFromCollection(collectionId, post.id)
                .onSuccess {
                    // 刷新合集信息以同步 postCount
                    loadCollection()
                }
                .onFailure { e ->
                    _uiState.update { it.copy(error = e.message ?: "移除失败") }
                    // 回退：重新加载帖子
                    refresh()
                }
        }
    }

    // ==================== 帖子选择器 ====================

    fun openAddPostPicker() {
        // Every picker field is reset before loading, so results and a query from an earlier
        // opening never show. pickerIsLoading is set up front, so the first page shows a full
        // loading state.
        _uiState.update {
            it.copy(
                showAddPostPicker = true,
                pickerPosts = emptyList(),
                pickerPage = 1,
                pickerHasMore = true,
                pickerIsLoading = true,
                pickerIsRefreshing = false,
                pickerLoadingMore = false,
                pickerQuery = "",
                pickerActionLoadingIds = emptySet()
            )
        }
        loadPickerPosts(page = 1, query = "")
    }

    /**
     * This gives the same reset as opening, but with no loading flag and no request.
     */
    fun closeAddPostPicker() {
        _uiState.update {
            it.copy(
                showAddPostPicker = false,
                pickerPosts = emptyList(),
                pickerPage = 1,
                pickerHasMore = true,
                pickerIsLoading = false,
                pickerIsRefreshing = false,
                pickerLoadingMore = false,
                pickerQuery = "",
                pickerActionLoadingIds = emptySet()
            )
        }
    }

    /**
     * This only stores the text. The query takes effect on the next refreshPicker or
     * loadMorePicker.
     */
    fun setPickerQuery(query: String) {
        _uiState.update { it.copy(pickerQuery = query) }
    }

    fun loadPickerPosts(page: Int, query: String) {
        viewModelScope.launch {
            _uiState.update {
                // Page 1 shows a full loading state when the picker is empty and a refresh
                // indicator otherwise. Later pages use pickerLoadingMore.
                if (page == 1) {
                    if (it.pickerPosts.isEmpty()) {
                        it.copy(pickerIsLoading = true)
                    } else {
                        it.copy(pickerIsRefreshing = true)
                    }
                } else {
                    it.copy(pickerLoadingMore = true)
                }
            }

            // A blank query such as "  " becomes a null keyword, so it is not sent as a filter.
            val keyword = query.takeIf { it.isNotBlank() }

            api.getMyPosts(page, 20, null, null, keyword)
                .onSuccess { resp ->
                    val newPosts = resp.data?.data.orEmpty()
                    val meta = resp.data?.meta
                    val currentPage = meta?.currentPage ?: page
                    val lastPage = meta?.lastPage ?: 1

                    // The picker pages the same way as the main list: page 1 replaces, later pages
                    // append, and missing meta ends paging.
                    _uiState.update {
                        it.copy(
                            pickerPosts = if (page == 1) newPosts else it.pickerPosts + newPosts,
                            pickerPage = currentPage,
                            pickerHasMore = currentPage < lastPage,
                            pickerIsLoading = false,
                            pickerLoadingMore = false,
                            pickerIsRefreshing = false
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // On failure, the picker keeps what it has loaded, and the message goes to
                        // the error field shared with the main screen.
                        it.copy(
                            pickerIsLoading = false,
                            pickerLoadingMore = false,
                            pickerIsRefreshing = false,
                            error = e.message ?: "加载失败"
                        )
                    }
                }
        }
    }

    fun refreshPicker() {
        loadPickerPosts(page = 1, query = _uiState.value.pickerQuery)
    }

    fun loadMorePicker() {
        val state = _uiState.value
        // This uses the same guards as loadMore, but on the picker's own fields.
        if (state.pickerLoadingMore || !state.pickerHasMore || state.pickerPosts.isEmpty()) return
        loadPickerPosts(page = state.pickerPage + 1, query = state.pickerQuery)
    }

    /**
     * The post id stays in pickerActionLoadingIds from the start of the call until it succeeds or
     * fails. Because this is a set, adding the same id twice still gives one entry.
     */
    fun addPost(post: Post) {
        viewModelScope.launch {
            _uiState.update { it.copy(pickerActionLoadingIds = it.pickerActionLoadingIds + post.id) }
            api.addPostToCollection(collectionId, post.id)
                .onSuccess {
                    // On success, the post is appended to the end of the list when every page is
                    // loaded (otherwise a later page brings it), and postCount is raised by one
                    // locally. loadCollection then replaces the details with the server's copy.
                    _uiState.update {
                        val updatedCollection = it.collection?.copy(
                            postCount = it.collection.postCount + 1
                        )
                        it.copy(
                            collection = updatedCollection,
                            posts = if (it.hasMorePages) it.posts else it.posts + post,
                            pickerActionLoadingIds = it.pickerActionLoadingIds - post.id
                        )
                    }
                    loadCollection()
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            pickerActionLoadingIds = it.pickerActionLoadingIds - post.id,
                            error = e.message ?: "添加失败"
                        )
                    }
                }
        }
    }

    /**
     * Unlike removePost, this changes the list only after the server confirms the removal.
     */
    fun removePostFromPicker(post: Post) {
        viewModelScope.launch {
            _uiState.update { it.copy(pickerActionLoadingIds = it.pickerActionLoadingIds + post.id) }
            api.removePostFromCollection(collectionId, post.id)
                .onSuccess {
                    _uiState.update {
                        val updatedPosts = it.posts.filter { p -> p.id != post.id }
                        val updatedCollection = it.collection?.copy(
                            postCount = (it.collection.postCount - 1).coerceAtLeast(0)
                        )
                        it.copy(
                            posts = updatedPosts,
                            collection = updatedCollection,
                            pickerActionLoadingIds = it.pickerActionLoadingIds - post.id
                        )
                    }
                    loadCollection()
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            pickerActionLoadingIds = it.pickerActionLoadingIds - post.id,
                            error = e.message ?: "移除失败"
                        )
                    }
                    // After a failure, page 1 is reloaded so the list matches the server.
                    refresh()
                }
        }
    }

    /**
     * This reorders locally only, with no request. An index outside the list, or equal indices,
     * leaves the state untouched.
     */
    fun movePost(fromIndex: Int, toIndex: Int) {
        val currentPosts = _uiState.value.posts
        if (fromIndex < 0 || fromIndex >= currentPosts.size || toIndex < 0 || toIndex >= currentPosts.size) return
        if (fromIndex == toIndex) return

        val updated = currentPosts.toMutableList().apply {
            // For [A, B, C] with fromIndex 0 and toIndex 2, removeAt gives A and leaves [B, C],
            // then add(2, A) gives [B, C, A]. After the removal, toIndex is at most the new size,
            // so add stays in range.
            add(toIndex, removeAt(fromIndex))
        }
        _uiState.update { it.copy(posts = updated) }
    }

    /**
     * The pairs are sent as given. On success, refresh replaces the list with page 1 in the
     * server's order. On failure, the local order from movePost stays on screen and an error is
     * set.
     */
    fun reorderPosts(items: List<Pair<Int, Int>>) {
        if (items.isEmpty()) return
        viewModelScope.launch {
            api.reorderCollectionPosts(collectionId, items)
                .onSuccess {
                    refresh()
                }
                .onFailure { e ->
                    _uiState.update { it.copy(error = e.message ?: "排序失败") }
                }
        }
    }

    /**
     * This clears only the message and leaves the loading flags and lists unchanged.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}

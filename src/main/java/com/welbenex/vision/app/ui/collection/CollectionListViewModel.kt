/*
 * Keeps the signed-in user's collection list in a single StateFlow and drives it through
 * ApiClient's service, loading once on creation and again on refresh. Every network call runs in
 * viewModelScope, and its result is split with onSuccess/onFailure into `_uiState.update` calls.
 * Fetched lists are also written to CollectionListCache under KEY_MY. Reordering happens locally
 * through moveCollection and is then sent with saveOrderToBackend. The createSuccess,
 * updateSuccess and deleteSuccess flags stay true until the UI calls the matching consume method.
 */
package com.welbenex.vision.app.ui.collection

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.cache.CollectionListCache
import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CollectionListViewModel(application: Application) : AndroidViewModel(application) {

    private val api = ApiClient.apiService

    private val _uiState = MutableStateFlow(CollectionListUiState())
    val uiState: StateFlow<CollectionListUiState> = _uiState.asStateFlow()

    /**
     * The whole list comes in one request capped at this size, which is why every successful fetch
     * sets currentPage back to 1.
     */
    private val listLimit = 100

    init {
        // Runs at construction, so the first fetch starts as soon as the ViewModel exists.
        loadPage(1)
    }

    fun refresh() {
        viewModelScope.launch {
            // Uses isRefreshing rather than isLoading, so the current list stays on screen while
            // the fetch runs.
            _uiState.update { it.copy(isRefreshing = true, errorMessage = null) }
            api.getMyCollections(page = 1, limit = listLimit)
                .onSuccess { r ->
                    val list = r.data?.data ?: emptyList()
                    CollectionListCache.put(CollectionListCache.KEY_MY, list)
                    _uiState.update {
                        it.copy(
                            isRefreshing = false,
                            collections = list,
                            currentPage = 1,
                            needsReload = false,
                            isLoaded = true,
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // On failure only the flag and the message change, and the previously
                        // shown collections remain.
                        it.copy(
                            isRefreshing = false,
                            errorMessage = e.message ?: "刷新失败",
                        )
                    }
                }
        }
    }

    fun loadMore() {
        // 列表一次性按 listLimit 拉取，不做分页加载
    }

    private fun loadPage(page: Int) {
        viewModelScope.launch {
            // The full loading state appears only when nothing is shown yet. If collections are
            // already present, the fetch runs silently, and a later failure sets errorMessage only
            // when the list is still empty.
            if (page == 1 && _uiState.value.collections.isEmpty()) {
                _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            }
            // The page number is passed to the request, but the result always replaces the list
            // and sets currentPage to 1.
            api.getMyCollections(page = page, limit = listLimit)
                .onSuccess { r ->
                    val list = r.data?.data ?: emptyList()
                    CollectionListCache.put(CollectionListCache.KEY_MY, list)
                    _uiState.update {
                        it.copy(
                            collections = list,
                            isLoading = false,
                            isLoadingMore = false,
                            currentPage = 1,
                            needsReload = false,
                            isLoaded = true,
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update { state ->
                        state.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            errorMessage = if (state.collections.isEmpty()) e.message ?: "加载失败" else null,
                        )
                    }
                }
        }
    }

    /**
     * 仅在本地更新列表顺序（无网络请求）
     */
    fun moveCollection(fromIndex: Int, toIndex: Int) {
        // Works on a copy. For example, [A,B,C] with move(0,2) gives removeAt(0) = [B,C], then
        // add(2,A) = [B,C,A].
        val current = _uiState.value.collections.toMutableList()
        // Both indices are checked against the list before removal, and out-of-range moves are
        // ignored without any state change.
        if (fromIndex !in current.indices || toIndex !in current.indices) return
        val item = current.removeAt(fromIndex)
        current.add(toIndex, item)
        _uiState.update { it.copy(collections = current) }
    }

    /**
     * 将完整的新顺序保存到后端，传入新排序后的列表
     */
    fun saveOrderToBackend(currentOrder: List<Collection>) {
        // An empty order sends no request.
        if (currentOrder.isEmpty()) return
        // Each id is paired with its position. For example, [B,C,A] becomes (B.id,0), (C.id,1),
        // (A.id,2).
        val orders = currentOrder.mapIndexed { index, col -> col.id to index }
        viewModelScope.launch {
            // Only failure touches state, and the local order stays as moved even if saving fails.
            api.reorderCollections(orders)
                .onFailure { e ->
                    _uiState.update {
                        it.copy(errorMessage = e.message ?: "排序保存失败")
                    }
                }
        }
    }

    fun createCollection(title: String, description: String? = null, cover: String? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(isCreating = true, errorMessage = null) }
            api.createCollection(title = title, description = description, cover = cover)
                .onSuccess {
                    _uiState.update { it.copy(isCreating = false, createSuccess = true) }
                    // refresh launches its own coroutine, so the new item appears only after that
                    // second fetch finishes.
                    refresh() // 创建成功后刷新列表
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            isCreating = false,
                            errorMessage = e.message ?: "创建失败",
                        )
                    }
                }
        }
    }

    fun updateCollection(collectionId: Int, title: String, description: String? = null, cover: String? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(isUpdating = true, errorMessage = null) }
            api.updateCollection(collectionId, title = title, description = description, cover = cover)
                .onSuccess { r ->
                    val updated = r.data
                    _uiState.update { state ->
                        state.copy(
                            collections = state.collections.map {
                                // The item is replaced only when the server returns it. Otherwise
                                // the old entry stays, yet updateSuccess is still set. This path
                                // does not write to CollectionListCache.
                                if (it.id == collectionId && updated != null) updated else it
                            },
                            isUpdating = false,
                            updateSuccess = true,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            isUpdating = false,
                            errorMessage = e.message ?: "更新失败",
                        )
                    }
                }
        }
    }

    fun deleteCollection(collection: Collection) {
        // Removes the item from state first, then writes the shortened list to the cache before
        // the delete request is sent.
        _uiState.update { state ->
            val updated = state.collections.filter { it.id != collection.id }
            state.copy(collections = updated, isDeleting = true, errorMessage = null)
        }
        // 立即同步缓存
        CollectionListCache.put(CollectionListCache.KEY_MY, _uiState.value.collections)

        viewModelScope.launch {
            api.deleteCollection(collection.id)
                .onSuccess {
                    _uiState.update { it.copy(isDeleting = false, deleteSuccess = true) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isDeleting = false, errorMessage = e.message ?: "删除失败") }
                    // Refetching page 1 replaces the list and cache with server data, which brings
                    // the item back if it still exists there.
                    refresh() // 删除失败：重新拉取，恢复列表（含被删项）
                }
        }
    }

    /**
     * Each consume call resets one flag, so an event is handled once and not again on
     * recollection.
     */
    fun consumeCreateSuccess() = _uiState.update { it.copy(createSuccess = false) }
    fun consumeEditSuccess() = _uiState.update { it.copy(updateSuccess = false) }
    fun consumeDeleteSuccess() = _uiState.update { it.copy(deleteSuccess = false) }
    fun clearError() = _uiState.update { it.copy(errorMessage = null) }
}

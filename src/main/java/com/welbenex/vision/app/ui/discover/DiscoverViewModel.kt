/*
 * Drives a discover screen that shows a tag bar, a tag-picker drawer and a paged post feed. Tags
 * come from TagStore's cache or the API and are then refreshed in the background. Each tag choice
 * or sort change is written into a single feed request, and postFlow turns that request into a
 * fresh paged query. The sort is read from the cached settings before the first tag load, so the
 * first feed request already carries it. Scroll position and the restore flag are plain state that
 * the screen sets, reads and clears itself.
 */
package com.welbenex.vision.app.ui.discover

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostSort
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.repository.PostRepository
import com.welbenex.vision.app.data.store.AppSettingsStore
import com.welbenex.vision.app.data.store.TagStore
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * DiscoverViewModel - 发现页视图模型
 *
 * 处理以下逻辑：
 * 1. 从云端加载标签列表
 * 2. 管理当前选中的标签
 * 3. 根据选中的标签和排序方式加载图片列表
 * 4. 支持下拉刷新和分页加载
 */
class DiscoverViewModel(application: Application) : AndroidViewModel(application) {

    // UI 状态流
    private val _uiState = MutableStateFlow(DiscoverUiState())
    /**
     * Every mutation goes through update or copy, so coroutines that change different fields do
     * not overwrite each other's changes.
     */
    val uiState: StateFlow<DiscoverUiState> = _uiState.asStateFlow()

    // 滚动位置保存（用于返回时恢复）
    private val _savedScrollPosition = MutableStateFlow(DiscoverScrollRestore(0, 0))
    /**
     * Holds the first visible index and offset; it is only reset to (0, 0) by
     * resetScrollForRefresh.
     */
    val savedScrollPosition: StateFlow<DiscoverScrollRestore> = _savedScrollPosition.asStateFlow()

    // 是否需要恢复滚动位置
    private val _shouldRestoreScroll = MutableStateFlow(false)
    /**
     * The screen sets this with markShouldRestoreScroll and clears it once it has used
     * savedScrollPosition.
     */
    val shouldRestoreScroll: StateFlow<Boolean> = _shouldRestoreScroll.asStateFlow()

    private val apiService = ApiClient.apiService
    private val postRepository = PostRepository.getInstance(application)
    /**
     * Null until the first tag is known; filterNotNull in postFlow keeps the feed idle until then.
     * A StateFlow drops a value equal to its current one, so refreshNonce is bumped whenever an
     * unchanged tag and sort must still reload.
     */
    private val _feedRequestFlow = MutableStateFlow<DiscoverFeedRequest?>(null)

    // 推荐标签（id=0）不按标签过滤
    @OptIn(ExperimentalCoroutinesApi::class)
    val postFlow: Flow<PagingData<Post>> = _feedRequestFlow
        .filterNotNull()
        .flatMapLatest { request ->
            postRepository.getPostFlow(
                tagId = request.tag?.id?.takeIf { it != 0 },
                tagName = request.tag?.name.takeIf { request.tag == null || request.tag.id != 0 },
                postSort = request.postSort
            )
        }
        .cachedIn(viewModelScope)

    // 更新滚动位置（用于保存）
    fun updateScrollPosition(index: Int, offset: Int) {
        _savedScrollPosition.value = DiscoverScrollRestore(index, offset)
    }

    // 标记需要恢复滚动位置
    fun markShouldRestoreScroll() {
        _shouldRestoreScroll.value = true
    }

    // 清除恢复滚动标志
    fun clearShouldRestoreScroll() {
        _shouldRestoreScroll.value = false
    }

    // 重置滚动位置（用于下拉刷新时）
    fun resetScrollForRefresh() {
        _shouldRestoreScroll.value = false
        _savedScrollPosition.value = DiscoverScrollRestore(0, 0)
    }

    // 初始化时自动加载标签
    init {
        // The settings observer is launched before the first load, so sort changes that arrive
        // while tags are loading are not missed.
        observeAppSettings()
        loadCachedPostSettingsAndTags()
    }

    /**
     * 先读取完整设置缓存中的 post 分支（图片请求带的排序），再加载标签。
     */
    private fun loadCachedPostSettingsAndTags() {
        viewModelScope.launch {
            val settings = AppSettingsStore.getSettings()
            // _feedRequestFlow is still null at this point, so applyPostSort only stores the sort
            // in the UI state; updateFeedRequest reads it from there later.
            applyPostSort(settings.system.post.sort)
            loadTags()
        }
    }

    /**
     * 订阅 [AppSettingsStore.settingsFlow]：设置变化时更新 post.sort。
     */
    private fun observeAppSettings() {
        viewModelScope.launch {
            // Runs for the ViewModel's lifetime; every emitted settings object reapplies the sort,
            // and an unchanged sort is ignored inside applyPostSort.
            AppSettingsStore.settingsFlow.collect { settings ->
                applyPostSort(settings.system.post.sort)
            }
        }
    }

    /**
     * 加载标签列表（优先使用本地缓存）
     *
     * 流程：
     * 1. 检查缓存是否过期
     * 2. 如果有缓存，优先显示缓存
     * 3. 缓存为空，才发起网络请求
     * 4. 异步刷新缓存（后台更新）
     */
    private fun loadTags() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingTags = true) }

            try {
                // 1. 先检查缓存是否过期
                TagStore.isExpired()

                // 2. 获取缓存标签
                val cachedTags = TagStore.getTags()

                // 3. 如果有缓存且非空，优先使用缓存
                if (!cachedTags.isNullOrEmpty()) {
                    // The cached path always selects tag id 0 if present, else the first tag; it
                    // does not reuse a previously stored selection.
                    val orderedTags = cachedTags.tagsWithRecommendedFirst()
                    val currentSelected = orderedTags.firstOrNull { it.id == 0 }
                        ?: orderedTags.firstOrNull()

                    TagStore.setSelectedTag(currentSelected)

                    _uiState.update {
                        it.copy(
                            tags = orderedTags,
                            selectedTag = currentSelected,
                            isLoadingTags = false
                        )
                    }

                    updateFeedRequest(currentSelected)
                } else {
                    // 4. 无缓存，同步请求网络
                    val result = apiService.getHotTags()

                    // A successful response with null data and a failed Result both end with
                    // isLoadingTags false and an error message; the feed request stays null in
                    // both cases.
                    result.onSuccess { response ->
                        val tags = response.data
                        if (tags != null) {
                            val orderedTags = tags.tagsWithRecommendedFirst()
                            // 保存到缓存
                            TagStore.saveTags(orderedTags)

                            // 默认选中"推荐"标签（id=0），如果没有则选中第一个
                            val defaultTag = orderedTags.find { it.id == 0 } ?: orderedTags.firstOrNull()
                            TagStore.setSelectedTag(defaultTag)

                            _uiState.update {
                                it.copy(
                                    tags = orderedTags,
                                    selectedTag = defaultTag,
                                    isLoadingTags = false
                                )
                            }

                            updateFeedRequest(defaultTag)
                        } else {
                            _uiState.update {
                                it.copy(
                                    isLoadingTags = false,
                                    error = "标签数据为空"
                                )
                            }
                        }
                    }.onFailure { error ->
                        _uiState.update {
                            it.copy(
                                isLoadingTags = false,
                                error = error.message ?: "加载标签失败，请检查网络连接"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoadingTags = false,
                        error = e.message ?: "加载标签失败"
                    )
                }
            }

            // 后台刷新热门标签
            viewModelScope.launch {
                refreshHotTagsInBackground()
            }
        }
    }

    /**
     * 后台刷新标签缓存，并更新标签列表和选中标签
     */
    private suspend fun refreshHotTagsInBackground() {
        // Unlike loadTags, this never touches isLoadingTags or error, so a background failure does
        // not disturb the screen.
        val result = withContext(Dispatchers.IO) { apiService.getHotTags() }
        result.onSuccess { response ->
            val tags = response.data
                if (tags != null) {
                    val orderedTags = tags.tagsWithRecommendedFirst()
                    // 保存到缓存
                    TagStore.saveTags(orderedTags)

                    // 如果当前选中的标签不在新列表中，需要更新
                    val currentSelected = _uiState.value.selectedTag
                    // The selection is matched by id. For example, if tag 7 is selected and the
                    // new list still has id 7, the selection stays; otherwise it falls back to id
                    // 0, then to the first tag, then to null for an empty list.
                    val newSelected = if (currentSelected != null &&
                        orderedTags.any { it.id == currentSelected.id }) {
                        currentSelected
                    } else {
                        orderedTags.find { it.id == 0 } ?: orderedTags.firstOrNull()
                    }
                    newSelected?.let { tag -> TagStore.setSelectedTag(tag) }

                    _uiState.update {
                        it.copy(
                            tags = orderedTags,
                            selectedTag = newSelected
                        )
                    }

                    // If the selection and sort did not change, this builds a request equal to the
                    // current one, so the feed does not reload.
                    updateFeedRequest(newSelected)
                }
        }
    }

    /**
     * 选中标签
     *
     * @param tag 选中的标签
     */
    fun selectTag(tag: Tag) {
        // 保存到缓存
        viewModelScope.launch {
            TagStore.setSelectedTag(tag)
        }

        _uiState.update { it.copy(selectedTag = tag) }
        updateFeedRequest(tag)
    }

    /**
     * 打开标签选择抽屉
     */
    fun openTagDrawer() {
        _uiState.update { it.copy(drawerOpen = true) }
        // Reloads the first page each time the drawer opens, discarding any pages added by
        // loadMoreDrawerTags.
        loadDrawerTagsFirstPage()
    }

    /**
     * 关闭标签选择抽屉
     */
    fun closeTagDrawer() {
        _uiState.update { it.copy(drawerOpen = false) }
    }

    /**
     * 加载抽屉中的标签列表（第一屏）
     *
     * 流程：
     * 1. 优先显示缓存（如果有）
     * 2. 发起网络请求获取最新数据
     * 3. 更新UI并缓存最新数据
     */
    private fun loadDrawerTagsFirstPage() {
        viewModelScope.launch {
            // 先加载缓存数据
            val cachedTags = TagStore.getDrawerTags()
            // Cached drawer tags are shown as page 1 with more pages assumed; the network reply
            // below corrects both values.
            if (!cachedTags.isNullOrEmpty()) {
                _uiState.update {
                    it.copy(
                        drawerTags = cachedTags,
                        drawerPage = 1,
                        drawerHasMorePages = true,
                        drawerLoading = false
                    )
                }
            } else {
                // 没有缓存，显示正在加载
                _uiState.update { it.copy(drawerLoading = true) }
            }

            // 总是请求网络更新数据
            val result = apiService.getTags(page = 1, perPage = 20)
            val tagsResponse = if (result.isSuccess) result.getOrNull()?.data else null
            if (tagsResponse != null) {
                val loadedTags = tagsResponse.data

                // 缓存最新数据
                TagStore.saveDrawerTags(loadedTags)

                // Missing meta gives 1 and 1, so no more pages are offered. With currentPage 1 and
                // lastPage 3, drawerHasMorePages is true.
                val currentPage = tagsResponse.meta?.currentPage ?: 1
                val lastPage = tagsResponse.meta?.lastPage ?: 1
                _uiState.update {
                    it.copy(
                        drawerTags = loadedTags,
                        drawerPage = currentPage,
                        drawerHasMorePages = currentPage < lastPage,
                        drawerLoading = false,
                        drawerRefreshing = false
                    )
                }
            } else {
                // 请求失败或无数据，保持缓存数据显示
                _uiState.update { it.copy(drawerLoading = false, drawerRefreshing = false) }
            }
        }
    }

    /**
     * 刷新抽屉中的标签列表（下拉刷新）
     *
     * 流程：
     * 1. 显示刷新动画
     * 2. 请求网络获取最新数据
     * 3. 更新缓存和UI
     */
    fun refreshDrawerTags() {
        viewModelScope.launch {
            // Unlike loadDrawerTagsFirstPage, this shows no cached list first and leaves
            // drawerLoading unchanged.
            _uiState.update { it.copy(drawerRefreshing = true) }

            // 请求网络获取最新数据
            val result = apiService.getTags(page = 1, perPage = 20)
            val tagsResponse = if (result.isSuccess) result.getOrNull()?.data else null
            if (tagsResponse != null) {
                val loadedTags = tagsResponse.data

                // 缓存最新数据
                TagStore.saveDrawerTags(loadedTags)

                val currentPage = tagsResponse.meta?.currentPage ?: 1
                val lastPage = tagsResponse.meta?.lastPage ?: 1
                _uiState.update {
                    it.copy(
                        drawerTags = loadedTags,
                        drawerPage = currentPage,
                        drawerHasMorePages = currentPage < lastPage,
                        drawerRefreshing = false
                    )
                }
            } else {
                // 网络请求失败，停止刷新动画
                _uiState.update { it.copy(drawerRefreshing = false) }
            }
        }
    }

    /**
     * 加载更多标签（分页加载）
     */
    fun loadMoreDrawerTags() {
        val currentState = _uiState.value
        // Returns early while a page is loading or after the last page. The snapshot is read
        // before launching, so nextPage comes from that snapshot.
        if (currentState.drawerLoadingMore || !currentState.drawerHasMorePages) return

        viewModelScope.launch {
            _uiState.update { it.copy(drawerLoadingMore = true) }

            // For example, with drawerPage 2 this asks for page 3; a reply with currentPage 3 and
            // lastPage 5 keeps paging on.
            val nextPage = currentState.drawerPage + 1
            val result = apiService.getTags(page = nextPage, perPage = 20)
            val tagsResponse = if (result.isSuccess) result.getOrNull()?.data else null

            if (tagsResponse != null) {
                val newTags = tagsResponse.data

                val currentPage = tagsResponse.meta?.currentPage ?: nextPage
                // Missing meta sets both values to nextPage, which ends paging after this page.
                val lastPage = tagsResponse.meta?.lastPage ?: nextPage
                _uiState.update {
                    it.copy(
                        // 追加到当前标签列表末尾
                        drawerTags = it.drawerTags + newTags,
                        drawerPage = currentPage,
                        drawerHasMorePages = currentPage < lastPage,
                        drawerLoadingMore = false
                    )
                }
            } else {
                // On failure drawerPage is unchanged, so the next call asks for the same page
                // again.
                _uiState.update { it.copy(drawerLoadingMore = false) }
            }
        }
    }

    /**
     * 从抽屉选择标签
     *
     * 自动添加到缓存（如果新标签不在缓存中）
     *
     * @param tag 选中的标签
     */
    fun onDrawerTagSelected(tag: Tag) {
        viewModelScope.launch {
            // 获取当前缓存的标签列表
            val currentTags = TagStore.getTags() ?: emptyList()

            // 如果标签不在缓存中，自动添加到前端标签列表末尾
            val updatedTags = if (currentTags.contains(tag)) {
                currentTags
            } else {
                currentTags + tag
            }
            // The new tag is appended and then the list is reordered, so the recommended tag stays
            // in front even after additions.
            val orderedTags = updatedTags.tagsWithRecommendedFirst()

            // 保存到缓存
            TagStore.saveTags(orderedTags)

            // 保存选中的标签
            TagStore.setSelectedTag(tag)

            // Selecting from the drawer also closes it in the same state change.
            _uiState.update {
                it.copy(
                    tags = orderedTags,
                    selectedTag = tag,
                    drawerOpen = false
                )
            }
            updateFeedRequest(tag)
        }
    }

    /** 抽屉中点选标签（同 [onDrawerTagSelected]） */
    fun selectDrawerTag(tag: Tag) = onDrawerTagSelected(tag)

    /**
     * 刷新当前标签下的图片列表
     */
    fun refreshPosts() {
        // Builds the request even when no feed request exists yet. The nonce starts at 1 for the
        // first refresh and grows by one each time, so the same tag and sort still trigger a
        // reload.
        val selectedTag = _uiState.value.selectedTag
        val previous = _feedRequestFlow.value
        val postSort = _uiState.value.postSort
        _feedRequestFlow.value = DiscoverFeedRequest(
            tag = selectedTag,
            postSort = postSort,
            refreshNonce = (previous?.refreshNonce ?: 0) + 1
        )
    }

    /** 后台刷新设置缓存；post.sort 由 [observeAppSettings] 应用 */
    fun refreshSettingsCache() {
        // The new sort is not applied here; it reaches applyPostSort through the settingsFlow
        // collector.
        viewModelScope.launch(Dispatchers.IO) {
            AppSettingsStore.refreshSettings(apiService)
        }
    }

    /**
     * Does nothing if the normalized sort equals the current one. Otherwise it stores the sort,
     * and if a feed request exists it copies it with the new sort and a bumped nonce, which
     * restarts paging under the new order.
     */
    private fun applyPostSort(postSort: String) {
        val normalized = PostSort.normalize(postSort)
        val previous = _feedRequestFlow.value
        if (_uiState.value.postSort != normalized) {
            _uiState.update { it.copy(postSort = normalized) }
            if (previous != null) {
                _feedRequestFlow.value = previous.copy(
                    postSort = normalized,
                    refreshNonce = previous.refreshNonce + 1
                )
            }
        }
    }

    /**
     * Keeps the previous nonce (or 0 for the first request), so only a change of tag or sort
     * produces a new value and a reload.
     */
    private fun updateFeedRequest(tag: Tag?) {
        val previous = _feedRequestFlow.value
        _feedRequestFlow.value = DiscoverFeedRequest(
            tag = tag,
            postSort = _uiState.value.postSort,
            refreshNonce = previous?.refreshNonce ?: 0
        )
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        // Only the error field is cleared; loading flags and data are left as they are.
        _uiState.update { it.copy(error = null) }
    }
}

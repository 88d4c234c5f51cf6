package com.welbenex.vision.app.ui.publish

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.model.Topic
import com.welbenex.vision.app.data.model.User
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class CreatePostViewModel @Inject constructor(
    private val repository: DynamicRepository,
    private val fileUploadManager: FileUploadManager,
    private val taskManager: PublishTaskManager,
    private val taskExecutor: PublishTaskExecutor,
    private val networkMonitor: NetworkMonitor,
    private val mediaPrepManager: MediaPrepManager,
    private val cacheStore: CacheStore,
    private val userRepository: UserRepository,
    private val circleRepository: CircleRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {

    // --- UI 状态管理 ---
    private val _uiState = MutableStateFlow(CreatePostUiState())
    val uiState: StateFlow<CreatePostUiState> = _uiState.asStateFlow()

    /**
     * 加载热门标签。
     * - 先读本地缓存立即显示；缓存为空或已过期才走网络，最后在后台刷新。
     */
    fun loadHotTags() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // 1️⃣ 先从本地缓存拿，立刻显示，避免用户面前空白。
                val cached = withContext(Dispatchers.IO) { cacheStore.getCached(CacheStoreKey.HOT_TAGS) }
                // A null cache becomes an empty list; id 0 entries are never shown.
                val cachedTags = cached?.filter { it.id != 0 }.orEmpty()
                if (cachedTags.isNotEmpty()) {
                    _uiState.update { it.copy(hotTags = cachedTags, isLoading = false) }
                }

                // 2️⃣ 判断缓存是否已过期。
                val isExpired = withContext(Dispatchers.IO) { cacheStore.isExpired(CacheStoreKey.HOT_TAGS) }
                // Checks the unfiltered cache, so a cache holding only id 0 tags still counts as
                // fresh: loading ends and hotTags stays as it was.
                if (!cached.isNullOrEmpty() && !isExpired) {
                    // 缓存仍新鲜：不再等网络，直接结束 loading，并在后台刷新
                    _uiState.update { it.copy(isLoading = false) }
                    // Even a fresh cache triggers a network refresh, so every load fetches once.
                    refreshHotTagsInBackground()
                    return@launch
                }

                // 3️⃣ 缓存空或过期：走网络拉取
                val result = withContext(Dispatchers.IO) { fetchHotTags() }
                result.onSuccess { response ->
                    val list = response.data as List<Tag>?
                        ?: run { _uiState.update { it.copy(isLoading = false) }; return@onSuccess }

                    // 原始列表写入缓存，过滤掉占位 id=0 的标签后再显示。
                    withContext(Dispatchers.IO) { cacheStore.save(CacheStoreKey.HOT_TAGS, list) }
                    val tags = list.filter { it.id != 0 }
                    _uiState.update { it.copy(hotTags = tags, isLoading = false) }
                }.onFailure {
                    _uiState.update { it.copy(isLoading = false) }
                }

                // 4️⃣ 后台刷新：不阻塞 UI，静默更新标签与缓存。
                refreshHotTagsInBackground()
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * 后台静默刷新热门标签：
     * 不改动 isLoading，只在拿到新数据后写入缓存并更新 hotTags。
     */
    private fun refreshHotTagsInBackground() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { fetchHotTags() }
            // A failed fetch or null data leaves both the cache and hotTags untouched.
            result.onSuccess { response ->
                val list = response.data as List<Tag>? ?: return@onSuccess
                withContext(Dispatchers.IO) { cacheStore.save(CacheStoreKey.HOT_TAGS, list) }
                val tags = list.filter { it.id != 0 }
                _uiState.update { it.copy(hotTags = tags) }
            }
        }
    }

    fun toggleTopic(topic: Topic) {
        _uiState.update { state ->
            val current = state.selectedTopics
            // Matches by id, so a Topic copy with changed fields still toggles off.
            val newTopics = if (current.any { it.id == topic.id }) {
                current.filter { it.id != topic.id }
            } else {
                // At most five topics; a sixth is silently ignored rather than replacing one.
                if (current.size < 5) current + topic else current
            }
            state.copy(selectedTopics = newTopics)
        }
    }

    fun updateVisibility(status: String, levels: Set<Int> = emptySet(), users: List<User> = emptyList()) {
        _uiState.update { 
            it.copy(
                visibilityStatus = status, 
                isPublic = status == "public",
                visibilityLevels = levels,
                visibilityUsers = users
            ) 
        }
    }

    fun updateUserStatus(isPublic: Boolean) {
         // Levels and users from an earlier updateVisibility call are kept.
         _uiState.update { it.copy(isPublic = isPublic, visibilityStatus = if (isPublic) "public" else "private") }
    }
}

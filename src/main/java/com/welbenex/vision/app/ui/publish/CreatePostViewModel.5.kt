package com.welbenex.vision.app.ui.publish

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class CreatePostViewModel : ViewModel() {

    private val apiService = ApiService
    private val _uiState = MutableStateFlow(CreatePostUiState())

    /**
     * The loading flag and query are set before the request starts, and each result is applied
     * when it finishes, so with overlapping searches the last to complete sets the list.
     */
    fun loadVisibilityUsers(type: String, query: String) {
        _uiState.update {
            it.copy(visibilityUserType = type, isLoadingVisibilityUsers = true, visibilitySearchQuery = query)
        }
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { loadVisibilityUsersResult(type, query) }
            result.onSuccess { apiResponse ->
                _uiState.update {
                    it.copy(
                        visibilityUsers = apiResponse.data?.data ?: emptyList(),
                        isLoadingVisibilityUsers = false
                    )
                }
            }
            // On failure the previous list is kept; only the loading flag is reset.
            result.onFailure { _uiState.update { it.copy(isLoadingVisibilityUsers = false) } }
        }
    }

    fun toggleVisibilityUser(user: User) {
        _uiState.update { state ->
            val current = state.selectedVisibilityUsers.toMutableList()
            // Selection matches on id, not object equality, so a user instance with changed fields
            // still toggles off, and every entry with that id is removed.
            if (current.any { it.id == user.id }) current.removeAll { it.id == user.id }
            else current.add(user)
            state.copy(selectedVisibilityUsers = current)
        }
    }

    fun toggleVisibilityLevel(levelId: Int) {
        _uiState.update { state ->
            val currentLevels = state.selectedLevels.toMutableSet()
            if (currentLevels.contains(levelId)) currentLevels.remove(levelId) else currentLevels.add(levelId)
            state.copy(selectedLevels = currentLevels)
        }
    }

    fun loadMyCollections() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingCollections = true) }
            val result = withContext(Dispatchers.IO) { loadMyCollectionsResult() }
            result.onSuccess { apiResponse ->
                val cols = apiResponse.data?.data ?: emptyList()
                _uiState.update { it.copy(collections = cols, isLoadingCollections = false) }
            }
            result.onFailure { _uiState.update { it.copy(isLoadingCollections = false) } }
        }
    }

    fun toggleCollection(collectionId: Int) {
        _uiState.update { state ->
            val currentIds = state.selectedCollectionIds.toMutableSet()
            if (currentIds.contains(collectionId)) currentIds.remove(collectionId) else currentIds.add(collectionId)
            state.copy(selectedCollectionIds = currentIds)
        }
    }

    fun updateAllowDownload(allowDownload: Boolean) {
        _uiState.update { it.copy(allowDownload = allowDownload) }
    }

    fun loadTopics() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingTopics = true) }
            apiService.getTopics()
                .onSuccess { response ->
                    if (response.success && response.data != null) {
                        // Topics are replaced only when the response reports success and carries
                        // data; otherwise its message is shown and the old topics stay.
                        _uiState.update { it.copy(topics = response.data.data, isLoadingTopics = false) }
                    } else {
                        _uiState.update { it.copy(errorMessage = response.message, isLoadingTopics = false) }
                    }
                }
                .onFailure { e ->
                    Log.e("CreatePostViewModel", "加载话题失败", e)
                    _uiState.update { it.copy(errorMessage = "加载话题失败: ${e.message}", isLoadingTopics = false) }
                }
        }
    }

    /**
     * Only "image" and "video" posts are checked; any other postType goes straight to submitPost.
     */
    fun publishPost() {
        // The state is read once here, so validation and submitPost see the same snapshot; edits
        // made after this call are not sent.
        val state = _uiState.value
        // 表单验证，先校验再提交
        when (state.postType) {
            "image" -> {
                if (state.selectedImages.isEmpty()) {
                    Log.w("CreatePostViewModel", "表单验证失败: 未选择图片")
                    _uiState.update { it.copy(errorMessage = "请至少选择一张图片") }
                    return
                }
            }
            "video" -> {
                if (state.selectedVideo == null) {
                    Log.w("CreatePostViewModel", "表单验证失败: 未选择视频")
                    _uiState.update { it.copy(errorMessage = "请选择视频") }
                    return
                }
                // Either the generated thumbnail or a custom cover is enough.
                if (state.videoThumbnail == null && state.customCoverUri == null) {
                    Log.w("CreatePostViewModel", "表单验证失败: 未选择封面")
                    _uiState.update { it.copy(errorMessage = "请选择视频封面") }
                    return
                }
            }
        }
        Log.d("CreatePostViewModel", "开始发布帖子: type=${state.postType}, title=${state.title}")
        viewModelScope.launch {
            submitPost(state)
        }
    }
}

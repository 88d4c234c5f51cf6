package com.welbenex.vision.app.ui.publish

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.EditableImageItem
import com.welbenex.vision.app.data.repository.PostRepository
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.service.OssUploadService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 发布帖子ViewModel
 * [postId]：为 null 时为新建；非 null 时为编辑模式，进入后加载该帖详情并预填。
 */
class CreatePostViewModel(
    private val context: Context,
    postType: String = "image",
    /** 编辑模式：非 null 表示编辑该 id 帖子 */
    private val postId: Int? = null
) : ViewModel() {
    
    companion object {
        private const val TAG = "CreatePostViewModel"
        private const val MAX_TAGS = 10
        private const val EDIT_CACHE_LOG_SEP = "---------- [编辑页 缓存/下载] ----------"
        const val EDIT_VIDEO_CACHE_PREFIX = "edit_video_"
        const val EDIT_VIDEO_CACHE_SUFFIX = ".mp4"
        /**
         * 24 hours in milliseconds, 86,400,000.
         */
        const val EDIT_VIDEO_CACHE_MAX_AGE_MS = 24L * 60 * 60 * 1000
    }
    
    private val _uiState = MutableStateFlow(
        CreatePostUiState(
            postType = postType,
            postId = postId,
            isEditMode = postId != null,
            // 新建视频帖默认允许下载
            allowDownload = postId == null && postType == "video"
        )
    )
    val uiState: StateFlow<CreatePostUiState> = _uiState.asStateFlow()
    
    private val apiService = ApiClient.apiService
    private val ossUploadService = OssUploadService(context)
    private val postRepository = PostRepository.getInstance(context.applicationContext)
    
    init {
        loadHotTags()
        if (postId != null) {
            loadForEdit(postId)
        } else {
            loadMyCollections()
        }
    }

    /** 使用逗号解析标签名称列表（支持 "," 和 "，"） */
    private fun parseTagNames(tagsString: String): List<String> {
        // Accepts both ASCII and full-width commas and drops blanks, so "a, ，b" gives [a, b].
        return tagsString.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** 添加本地图片，选中列表最多保留 9 张 */
    fun addImages(uris: List<Uri>) {
        _uiState.update { state ->
            val newItems = uris.map { EditableImageItem.Local(it) }
            // Keeps the first 9 after appending, so overflow drops the new picks, not older ones:
            // 7 selected plus 5 new keeps all 7 and only the first 2 new.
            state.copy(selectedImages = (state.selectedImages + newItems).take(9), error = null)
        }
    }
    
    fun removeImage(item: EditableImageItem) {
        _uiState.update { state ->
            state.copy(selectedImages = state.selectedImages.filter { it != item })
        }
    }
    
    fun reorderImages(fromIndex: Int, toIndex: Int) {
        _uiState.update { state ->
            val newList = state.selectedImages.toMutableList()
            // Both indices must be valid in the current list, or the state is returned unchanged.
            // A target of lastIndex is still valid after removeAt, because add accepts an index
            // equal to the shrunk size.
            if (fromIndex in 0..newList.lastIndex && toIndex in 0..newList.lastIndex) {
                val item = newList.removeAt(fromIndex)
                newList.add(toIndex, item)
                state.copy(selectedImages = newList)
            } else {
                state
            }
        }
    }

    /** 编辑模式：按 postId 加载帖子并预填 */
    private fun loadForEdit(postId: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val response = apiService.getPost(postId).getOrNull()
                // Falls back to the repository when the request fails or returns no data.
                val post = response?.data ?: postRepository.getPostDetailOnce(postId)
                if (post == null) {
                    _uiState.update { it.copy(isLoading = false, error = "加载帖子失败") }
                    Log.e(TAG, "加载编辑数据失败: postId=$postId, post为空")
                    return@launch
                }
                if (post.type == "video") {
                    loadVideoPostForEdit(postId, post)
                    return@launch
                }
                val remoteItems = post.media.map { mediaItem ->
                    EditableImageItem.Remote(
                        mediaItem.urlSigned ?: mediaItem.url,
                        mediaItem.id
                    )
                }
                // Selected users are only fetched for the "users" status with a non-empty id list;
                // the check also makes the !! below non-null.
                val visibilityUsers = if (post.userStatus == "users" && !post.visibilityUserIds.isNullOrEmpty()) {
                    fetchUsersByIds(post.visibilityUserIds!!)
                } else {
                    emptyList()
                }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        selectedImages = remoteItems,
                        title = post.title ?: "",
                        content = post.content ?: "",
                        tags = post.tags.joinToString(", ") { tag -> tag.name },
                        selectedTopics = post.topics,
                        isPublic = post.userStatus == "public",
                        userStatus = post.userStatus,
                        visibilityLevels = post.visibilityLevels?.toSet() ?: emptySet(),
                        visibilityUsers = visibilityUsers,
                        allowDownload = post.allowDownload ?: false
                    )
                }
                Log.d(TAG, "加载编辑数据成功: postId=$postId (image)")
            } catch (e: Exception) {
                Log.e(TAG, "加载编辑数据异常", e)
                _uiState.update { it.copy(isLoading = false, error = "加载帖子失败: ${e.message}") }
            }
        }
    }
}

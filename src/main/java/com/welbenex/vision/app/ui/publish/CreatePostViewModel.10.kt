package com.welbenex.vision.app.ui.publish

import android.content.Context
import androidx.lifecycle.ViewModel
import com.welbenex.vision.app.data.model.CreatePostRequest
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.network.NetworkModule
import com.welbenex.vision.app.service.OssUploadService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * 发布页面 ViewModel
 *
 * 负责处理发布页面的业务逻辑，包括：
 * - 视频帧截取
 * - 帖子发布
 *
 * @property context 应用上下文（用于 MediaMetadataRetriever）
 */
class CreatePostViewModel(private val context: Context) : ViewModel() {

    private val _uiState = MutableStateFlow(CreatePostUiState())

    private val apiService: ApiService = NetworkModule.apiService
    private val ossUploadService = OssUploadService(context)

    /**
     * 发布帖子
     *
     * @param type 帖子类型
     * @param media 媒体项列表
     * @param coverImage 封面图URL
     */
    private suspend fun createPost(
        type: String,
        media: List<MediaItem>,
        coverImage: String? = null,
        ) {
                // The request is built from this snapshot, so state edits made after this point
                // are not sent with this post.
                val currentState = _uiState.value
        // 进入发布中状态
        _uiState.update { it.copy(isUploading = false, isPublishing = true) }
                // 解析标签：按中文逗号或英文逗号分割
        val parsedTags = if (currentState.tags.isNotBlank()) {
            // Splits on both the ASCII and the full-width comma, e.g. "a, b，，c " gives
            // ["a","b","c"]. Input made only of commas gives an empty list, not null.
            currentState.tags.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }
        } else {
            null
        }
        
        // 获取选中的话题ID列表
        val topicIds = if (currentState.selectedTopics.isNotEmpty()) {
            currentState.selectedTopics.map { it.id }
        } else {
            null
        }
        
        // 获取标题和正文内容
        val titleToSend = currentState.title.trim().ifBlank { null }
        val contentToSend = currentState.content.trim().ifBlank { null }
        
        // 获取可见性设置参数
        val visibilityType = currentState.userStatus
        // Levels are sent only for "level" and user ids only for "users"; any other visibility
        // type sends null for both.
        val visibilityLevels = if (visibilityType == "level") {
            currentState.selectedLevels.toList()
        } else null
        val visibilityUserIds = if (visibilityType == "users") {
            currentState.selectedVisibilityUsers.map { it.id }
        } else null
        val collectionIds = currentState.selectedCollectionIds
        .takeIf { it.isNotEmpty() }?.toList()
        
        // The last two arguments are positional, so they fill the parameters that follow
        // collectionIds in declaration order; reordering CreatePostRequest's constructor would
        // silently swap them.
        val request = CreatePostRequest(
            title = titleToSend,
            content = contentToSend,
            type = type,
            media = media,
            coverImage = coverImage,
            tags = parsedTags,
            topicIds = topicIds,
            visibilityType = visibilityType,
            visibilityLevels = visibilityLevels,
            visibilityUserIds = visibilityUserIds,
            collectionIds = collectionIds,
            true,
            currentState.allowDownload
        )
        
                val result = apiService.createPost(request)
                // Both failure paths clear isPublishing so the page does not stay in the
                // publishing state. A null response body is reported as the unknown-error message.
                if (result.isSuccess) {
                val response = result.getOrNull()
                if (response?.success == true) {
                    android.util.Log.d("CreatePostViewModel", "帖子发布成功")
        _uiState.update {
                                    it.copy(isPublishing = false, publishSuccess = true)
                                    }
                    } else {
                        val errorMsg = response?.message ?: "未知错误"
                        android.util.Log.e("CreatePostViewModel", "发布失败: response=$response, message=$errorMsg")
        _uiState.update {
                                    it.copy(isPublishing = false, error = "发布失败: $errorMsg")
                                    }
                    }
                } else {
                android.util.Log.e("CreatePostViewModel", "发布失败: 网络请求异常", result.exceptionOrNull())
        _uiState.update {
                                    it.copy(isPublishing = false, error = "发布失败: ${result.exceptionOrNull()?.message}")
                                }
                }
    }

    /**
     * 批量获取用户信息
     */
    private suspend fun fetchUsersByIds(userIds: List<Long>): List<User> = withContext(Dispatchers.IO) {
            // A failed request yields an empty list, so callers cannot tell failure from no
            // matching users.
            val result = apiService.getUsersBatch(userIds)
                val response = result.getOrNull()
                response?.data ?: emptyList()
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        _uiState.update {
                    it.copy(error = null)
                    }
    }

    /**
     * 清理资源
     */
    override fun onCleared() {
        super.onCleared()
        // 释放所有 Bitmap
        _uiState.value.videoFrames.forEach { (_, bitmap) ->
            try {
                // Each recycle is guarded so one failure does not stop the remaining bitmaps from
                // being released.
                bitmap.recycle()
            } catch (e: Exception) {
                android.util.Log.w("CreatePostViewModel", "释放 Bitmap 失败", e)
            }
        }
        ossUploadService.release()
    }

    companion object
}

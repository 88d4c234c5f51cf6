package com.welbenex.vision.app.ui.publish

import android.util.Log
import androidx.lifecycle.ViewModel
import com.welbenex.vision.app.data.model.EditableImageItem
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.data.model.UpdatePostRequest
import com.welbenex.vision.app.data.repository.PostRepository
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.service.OssUploadService
import com.welbenex.vision.app.util.stripOssQueryParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class CreatePostViewModel(
    private val apiService: ApiService,
    private val ossUploadService: OssUploadService,
    private val postRepository: PostRepository,
    private val postId: Int?
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreatePostUiState())

    /**
     * 更新图片帖子
     */
    private suspend fun updateImagePost() {
        // Snapshot taken once; edits made to the state during upload are not included in the
        // request.
        val state = _uiState.value
        // Uses the state's postId, not the constructor value; with none, nothing happens and no
        // error is shown.
        val postId = state.postId ?: return
        
        // 分离远程图片和本地URI
        val remoteImages = state.selectedImages.filterIsInstance<EditableImageItem.Remote>()
        val localUris = state.selectedImages.filterIsInstance<EditableImageItem.Local>().map { it.uri }
        val mediaItems = mutableListOf<MediaItem>()
        
        // 如果有新上传的图片，上传它们
        if (localUris.isNotEmpty()) {
            // The callback folds per-file progress into one fraction: with total 4, current 2 and
            // progress 0.5, uploadProgress is 1/4 + 0.5/4 = 0.375.
            _uiState.update { it.copy(isUploading = true, uploadProgress = 0f, errorMessage = null) }
            
            // 获取STS凭证
            val stsResult = apiService.getStsCredentials("images")
            if (stsResult.isFailure) {
                val error = stsResult.exceptionOrNull()
                Log.e("CreatePostViewModel", "获取上传凭证失败", error)
                _uiState.update {
                    it.copy(
                        isUploading = false,
                        errorMessage = "获取上传凭证失败: ${error?.message}"
                    )
                }
                // Each early return clears isUploading so the UI leaves the uploading state.
                return
            }
            
            val stsResponse = stsResult.getOrNull()
            // A call that succeeds can still fail on the success flag or missing data; both count
            // as failure.
            if (stsResponse == null || !stsResponse.success || stsResponse.data == null) {
                val message = stsResponse?.message ?: "未知错误"
                Log.e("CreatePostViewModel", "获取上传凭证失败: response=$stsResponse, message=$message")
                _uiState.update {
                    it.copy(
                        isUploading = false,
                        errorMessage = "获取上传凭证失败: $message"
                    )
                }
                return
            }
            
            val stsCredentials = stsResponse.data
            
            // 初始化OSS客户端
            ossUploadService.initOssClient(stsCredentials)
            
            // 上传新图片
            val uploadResult = ossUploadService.uploadImages(localUris) { current, total, progress ->
                _uiState.update { it.copy(uploadProgress = (current - 1).toFloat() / total + progress / total) }
            }
            
            if (uploadResult.isFailure) {
                val error = uploadResult.exceptionOrNull()
                Log.e("CreatePostViewModel", "图片上传失败", error)
                _uiState.update {
                    it.copy(
                        isUploading = false,
                        errorMessage = "图片上传失败: ${error?.message}"
                    )
                }
                return
            }
            
            val uploadedItems = uploadResult.getOrNull()
            // An empty or null upload result counts as failure, since Local items would otherwise
            // have nothing to map to.
            if (uploadedItems != null && uploadedItems.isNotEmpty()) {
                // 保存上传后的媒体项
                mediaItems.addAll(uploadedItems)
            } else {
                Log.e("CreatePostViewModel", "图片上传失败: mediaItems为空或null")
                _uiState.update {
                    it.copy(
                        isUploading = false,
                        errorMessage = "图片上传失败"
                    )
                }
                return
            }
        }
        
        // 构建最终的媒体列表（保持原有顺序，替换本地URI为上传后的URL）
        val finalMediaItems = state.selectedImages.map { item ->
            when (item) {
                is EditableImageItem.Remote -> {
                    // 移除远程URL的OSS签名query参数后再传递
                    val cleanUrl = item.url.stripOssQueryParams()
                    // Remote images are resent with only type and cleaned URL.
                    MediaItem("image", cleanUrl, null, null, null, null, null, null)
                }
                is EditableImageItem.Local -> {
                    // 找到对应本地图片在上传列表中的索引
                    val uploadIndex = state.selectedImages.filterIsInstance<EditableImageItem.Local>().indexOf(item)
                    // A Local item's position among the Local items only is its index into
                    // mediaItems, so uploadImages must return one item per URI, in input order.
                    // For [Remote, Local a, Remote, Local b], a maps to 0 and b to 1; indexOf
                    // matches the first equal item.
                    mediaItems.getOrNull(uploadIndex) ?: throw IllegalStateException("上传的图片数量不匹配")
                }
            }
        }
        
        _uiState.update { it.copy(isUploading = false, isPublishing = true) }
        
        // 构建更新请求
        val tags = if (state.tags.isNotBlank()) {
            // Splits on both ASCII and full-width commas: "a, b，,c" gives [a, b, c].
            state.tags.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }
        } else null
        
        // No topics are sent as null rather than an empty list.
        val topicIds = if (state.selectedTopics.isNotEmpty()) {
            state.selectedTopics.map { it.id }
        } else null
        
        // Blank title or content is sent as null; each visibility list stays empty unless its mode
        // is selected. isDraft is always true here.
        val updateRequest = UpdatePostRequest(
            title = state.title.trim().takeIf { it.isNotBlank() },
            content = state.content.trim().takeIf { it.isNotBlank() },
            userVisibility = state.userStatus,
            visibleUserLevels = if (state.userStatus == "level") state.selectedLevels.toList() else emptyList(),
            visibleUserIds = if (state.userStatus == "users") state.selectedVisibilityUsers.map { it.id } else emptyList(),
            isDraft = true,
            downloadEnabled = state.allowDownload,
            tags = tags,
            topicIds = topicIds,
            media = finalMediaItems
        )
        
        // 更新帖子
        val updateResult = apiService.updatePost(postId, updateRequest)
        
        if (updateResult.isSuccess) {
            val response = updateResult.getOrNull()
            if (response != null && response.success) {
                Log.d("CreatePostViewModel", "帖子更新成功")
                
                // 更新本地缓存
                response.data?.let { updatedPost ->
                    try {
                        // A cache failure is only logged; the update still ends in publishSuccess.
                        postRepository.insertOrUpdatePost(updatedPost)
                    } catch (e: Exception) {
                        Log.w("CreatePostViewModel", "更新本地缓存失败", e)
                    }
                }
            } else {
                val message = response?.message ?: "未知错误"
                Log.e("CreatePostViewModel", "更新失败: response=$response, message=$message")
                _uiState.update {
                    it.copy(
                        isPublishing = false,
                        errorMessage = "更新失败: $message"
                    )
                }
                // Every failure path clears isPublishing and returns before publishSuccess is set.
                return
            }
        } else {
            val error = updateResult.exceptionOrNull()
            Log.e("CreatePostViewModel", "更新失败: 网络请求异常", error)
            _uiState.update {
                it.copy(
                    isPublishing = false,
                    errorMessage = "更新失败: ${error?.message}"
                )
            }
            return
        }
        
        _uiState.update {
            it.copy(
                isPublishing = false,
                publishSuccess = true
            )
        }
    }
    
}

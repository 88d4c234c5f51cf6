package com.welbenex.vision.app.ui.publish

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import com.welbenex.vision.app.data.model.UpdatePostRequest
import com.welbenex.vision.app.data.repository.PostRepository
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.service.OssUploadService
import com.welbenex.vision.app.util.stripOssQueryParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class CreatePostViewModel(
    private val context: Context,
    private val postRepository: PostRepository,
    private val apiService: ApiService,
    private val postId: Int? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreatePostUiState())
    private val ossUploadService = OssUploadService(context)

    private suspend fun updateVideoPost() {
        // Snapshot of the state at the start; all fields below are read from it
        val state = _uiState.value
        // Without a postId this returns without touching any state.
        val id = state.postId ?: return
        val newVideo = state.existingVideoMediaItem ?: run {
            _uiState.update { it.copy(publishError = "缺少视频资源") }
            return
        }

        // ① 封面：优先自定义封面，其次视频帧截图
        val hasNewCover = state.customCoverUri != null ||
                (state.videoThumbnail != null && state.selectedFrameTime != 0L)
        var finalCoverUrl: String? = state.existingCoverUrl?.let { stripOssQueryParams(it) }

        if (hasNewCover) {
            _uiState.update { it.copy(isUploadingCover = true, publishError = null) }

            val stsResult = apiService.getStsCredentials("images")
            if (stsResult.isFailure) {
                _uiState.update { it.copy(isUploadingCover = false, publishError = "获取上传凭证失败") }
                return
            }
            val stsResponse = stsResult.getOrNull()
            if (stsResponse?.success != true || stsResponse.data == null) {
                _uiState.update { it.copy(isUploadingCover = false, publishError = "获取上传凭证失败") }
                return
            }
            // The client must be initialised with fresh credentials before uploadImage. Any
            // failure up to here returns before updatePost, so the post is left unchanged.
            ossUploadService.initOssClient(stsResponse.data)

            // This repeats the hasNewCover test, so a null result here means only that saving the
            // bitmap failed. In that case the existing cover URL is kept.
            val coverUri = state.customCoverUri
                ?: if (state.videoThumbnail != null && state.selectedFrameTime != 0L) {
                    withContext(Dispatchers.IO) {
                        saveBitmapToCacheFile(state.videoThumbnail!!)?.let { Uri.fromFile(it) }
                    }
                } else null

            if (coverUri != null) {
                val coverResult = ossUploadService.uploadImage(coverUri)
                if (coverResult.isFailure) {
                    _uiState.update { it.copy(isUploadingCover = false, publishError = "封面上传失败") }
                    return
                }
                // If the upload succeeds but returns no URL, the cover is sent as null rather than
                // falling back to the old cover.
                finalCoverUrl = coverResult.getOrNull()?.url
            }
            _uiState.update { it.copy(isUploadingCover = false) }
        }

        // ② 调用接口更新帖子内容
        _uiState.update { it.copy(isPublishing = true) }

        // Splits on both ASCII and full-width commas. For example, "a, b，,c" becomes [a, b, c].
        // Blank input sends null, not an empty list.
        val uploadedTags = if (state.tags.isNotBlank())
            state.tags.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }
        else null

        val uploadedTopicIds = if (state.selectedTopics.isNotEmpty())
            state.selectedTopics.map { it.id }
        else null

        // 剥离 OSS 签名参数，只保留基础 URL
        val cleanVideoUrl = stripOssQueryParams(newVideo.url)
        val cleanThumbnailUrl = newVideo.thumbnailUrl?.let { stripOssQueryParams(it) }

        val videoOnlyUpdateRequest = UpdatePostRequest(
            title = state.title.trim().takeIf { it.isNotBlank() },
            content = state.content.trim().takeIf { it.isNotBlank() },
            coverUrl = finalCoverUrl,
            userStatus = state.userStatus,
            userLevel = if (state.userStatus == "level") state.selectedLevels.toList() else emptyList(),
            toUsers = if (state.userStatus == "users") state.selectedVisibilityUsers.map { it.id } else emptyList(),
            mediaItems = listOf(newVideo.copy(url = cleanVideoUrl, thumbnailUrl = cleanThumbnailUrl)),
            isVideo = true,
            allowDownload = state.allowDownload,
            tags = uploadedTags,
            topic_ids = uploadedTopicIds,
        )

        val updateResult = apiService.updatePost(id, videoOnlyUpdateRequest)
        if (updateResult.isFailure) {
            _uiState.update { it.copy(isPublishing = false, publishError = "更新失败: ${updateResult.exceptionOrNull()?.message}") }
            return
        }

        val updateResponse = updateResult.getOrNull()
        if (updateResponse?.success != true) {
            _uiState.update { it.copy(isPublishing = false, publishError = updateResponse?.message ?: "更新失败") }
            return
        }

        // The server update has already succeeded, so a failed local cache write is ignored and
        // the post is still marked published.
        updateResponse.data?.let { updatedPost ->
            try { postRepository.insertOrUpdatePost(updatedPost) } catch (e: Exception) { /* ignore */ }
        }
        _uiState.update { it.copy(isPublishing = false, isPublished = true) }
    }

}

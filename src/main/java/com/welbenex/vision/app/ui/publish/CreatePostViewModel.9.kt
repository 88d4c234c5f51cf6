package com.welbenex.vision.app.ui.publish

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import androidx.lifecycle.ViewModel
import com.welbenex.vision.app.data.model.EditableImageItem
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.service.OssUploadService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * 发布页面ViewModel
 */
class CreatePostViewModel(
    private val context: Context,
    private val apiService: ApiService,
    private val ossUploadService: OssUploadService
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreatePostUiState())

    // ===== 图片发布 =====

    private suspend fun publishImagePost() {
        // Snapshot taken before any update, so the image list uploaded is the one selected when
        // publishing started.
        val currentState = _uiState.value

        // Progress and any old error are reset before the network calls. Every failure branch
        // below sets isUploading back to false.
        _uiState.update { it.copy(isUploading = true, publishProgress = 0f, error = null) }

        // 获取OSS上传凭证
        val credentialsResult = apiService.getStsCredentials("images")

        credentialsResult.fold(
            onSuccess = { response ->
                if (response != null && response.success && response.data != null) {
                    val credentials = response.data
                    // The client is set up with these credentials before any upload starts.
                    ossUploadService.initOssClient(credentials)

                    // 提取本地图片URI列表
                    val localUris = currentState.selectedImages
                        .filterIsInstance<EditableImageItem.Local>()
                        .map { it.uri }

                    // 上传图片到OSS
                    val uploadResult = ossUploadService.uploadImages(localUris) { uploaded, total, currentProgress ->
                        val progress = (uploaded + currentProgress) / total
                        // Completed files plus the current file's fraction, over the file count.
                        // For example, 2 of 4 done with the third at 0.5 gives (2 + 0.5) / 4 =
                        // 0.625. The result is clamped to the 0..1 range.
                        _uiState.update { it.copy(publishProgress = progress.coerceIn(0f, 1f)) }
                    }

                    uploadResult.fold(
                        onSuccess = { mediaItems ->
                            if (!mediaItems.isNullOrEmpty()) {
                                // Only Local items were uploaded. An empty or null result counts
                                // as a failure, so no post is created without media.
                                createPost("image", mediaItems)
                            } else {
                                Log.e("CreatePostViewModel", "图片上传失败: mediaItems为空或null")
                                _uiState.update {
                                    it.copy(
                                        isUploading = false,
                                        error = "图片上传失败"
                                    )
                                }
                            }
                        },
                        onFailure = { e ->
                            Log.e("CreatePostViewModel", "图片上传失败", e)
                            _uiState.update {
                                it.copy(
                                    isUploading = false,
                                    error = "图片上传失败: ${e.message}"
                                )
                            }
                        }
                    )
                } else {
                    // A null response, success == false, or missing data all land here. When the
                    // server gives no message, a generic text is shown.
                    val errorMessage = response?.message ?: "未知错误"
                    Log.e("CreatePostViewModel", "获取上传凭证失败: response=$response, message=$errorMessage")
                    _uiState.update {
                        it.copy(
                            isUploading = false,
                            error = "获取上传凭证失败: $errorMessage"
                        )
                    }
                }
            },
            onFailure = { e ->
                Log.e("CreatePostViewModel", "获取上传凭证失败", e)
                _uiState.update {
                    it.copy(
                        isUploading = false,
                        error = "获取上传凭证失败: ${e.message}"
                    )
                }
            }
        )
    }

    // ===== 视频发布 =====

    private suspend fun publishVideoPost() {
        val currentState = _uiState.value
        // With no video selected this returns at once, without changing isUploading or error.
        val videoUri = currentState.selectedVideo ?: return

        // This update comes after the null check, so a missing video never leaves the screen in
        // the uploading state.
        _uiState.update { it.copy(isUploading = true, publishProgress = 0f, error = null) }

        // 获取OSS上传凭证
        val credentialsResult = apiService.getStsCredentials("videos")

        // Same credential flow as the image branch, with the "videos" scope.
        credentialsResult.fold(
            onSuccess = { response ->
                if (response != null && response.success && response.data != null) {
                    val credentials = response.data
                    ossUploadService.initOssClient(credentials)

                    // 读取自定义封面Bitmap（如果有）
                    val coverBitmap = if (currentState.customCoverUri != null) {
                        // A custom cover takes priority. If opening or decoding it throws, the
                        // video frame thumbnail is used instead.
                        try {
                            val stream = context.contentResolver.openInputStream(currentState.customCoverUri)
                            val bitmap = BitmapFactory.decodeStream(stream)
                            stream?.close()
                            bitmap
                        } catch (e: Exception) {
                            Log.w("CreatePostViewModel", "读取自定义封面失败，使用视频帧", e)
                            currentState.videoThumbnail
                        }
                    } else {
                        currentState.videoThumbnail
                    }

                    // 上传视频到OSS
                    val uploadResult = ossUploadService.uploadVideo(
                        videoUri = videoUri,
                        customCover = coverBitmap
                    ) { progress ->
                        _uiState.update { it.copy(publishProgress = progress) }
                    }

                    uploadResult.fold(
                        onSuccess = { mediaItem ->
                            if (mediaItem != null) {
                                // The uploaded video's thumbnail URL goes with the post as its
                                // cover.
                                createPost("video", listOf(mediaItem), mediaItem.thumbnailUrl)
                            } else {
                                Log.e("CreatePostViewModel", "视频上传失败: mediaItem为null")
                                _uiState.update {
                                    it.copy(
                                        isUploading = false,
                                        error = "视频上传失败"
                                    )
                                }
                            }
                        },
                        onFailure = { e ->
                            Log.e("CreatePostViewModel", "视频上传失败", e)
                            _uiState.update {
                                it.copy(
                                    isUploading = false,
                                    error = "视频上传失败: ${e.message}"
                                )
                            }
                        }
                    )
                } else {
                    val errorMessage = response?.message ?: "未知错误"
                    Log.e("CreatePostViewModel", "获取上传凭证失败: response=$response, message=$errorMessage")
                    _uiState.update {
                        it.copy(
                            isUploading = false,
                            error = "获取上传凭证失败: $errorMessage"
                        )
                    }
                }
            },
            onFailure = { e ->
                Log.e("CreatePostViewModel", "获取上传凭证失败", e)
                _uiState.update {
                    it.copy(
                        isUploading = false,
                        error = "获取上传凭证失败: ${e.message}"
                    )
                }
            }
        )
    }
}

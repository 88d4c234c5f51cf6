/*
 * Routes a submission to the image or video publish or update path by edit mode and post type. Any
 * exception clears the uploading and publishing flags and sets an error message. The upload
 * service is released afterward either way.
 */
package com.welbenex.vision.app.ui.publish

import android.util.Log
import kotlinx.coroutines.flow.update

/**
 * 按图片/视频分发发布或编辑流程，并在结束后释放上传服务。
 */
internal suspend fun CreatePostViewModel.submitPost(state: CreatePostUiState) {
    try {
        when {
            // Edit mode without a postId is treated as a new post.
            state.isEditMode && state.postId != null -> {
                // Post types other than "image" or "video" do nothing.
                when (state.postType) {
                    "image" -> updateImagePost()
                    "video" -> updateVideoPost()
                }
            }

            else -> {
                when (state.postType) {
                    "image" -> publishImagePost()
                    "video" -> publishVideoPost()
                }
            }
        }
    } catch (e: Exception) {
        Log.e("CreatePostViewModel", "发布帖子过程中发生异常", e)
        _uiState.update {
            it.copy(
                isUploading = false,
                isPublishing = false,
                error = "发布失败: ${e.message}"
            )
        }
    } finally {
        // 释放OSS上传服务资源
        ossUploadService.release()
    }
}

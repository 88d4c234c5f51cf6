package com.welbenex.vision.app.ui.publish

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.util.MediaMetadataExtractor
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class CreatePostViewModel @Inject constructor(
        @ApplicationContext private val context: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreatePostUiState())

    /**
     * 加载视频帖子进行编辑 保存可见规则和可见用户信息，使用原始视频地址
     * 根据帖子数据回显到表单中 从已加载的帖子详情中提取视频媒体信息，再将视频缓存到本地以读取元信息和视频帧（不转码）
     */
    private suspend fun loadVideoPostForEdit(postId: Int, post: Post) {
        // 获取媒体信息
        val media = post.media.firstOrNull { it.type == "video" }
                ?: post.media.firstOrNull()
        // Prefers the first video item and otherwise falls back to the first media item of any
        // type. The result is null only when the post has no media.
        if (media == null) {
            _uiState.update { it.copy(isLoading = false, error = "帖子无视频资源") }
            return
        }
        // 获取视频播放地址（剔除空串）
        val playbackUrl =
                (if (!media.urlSigned.isNullOrBlank()) media.urlSigned
                else {
                    Log.w(TAG, "media.url_signed 为空，尝试使用 url")
                    media.url.takeIf { it.isNotBlank() }
                })
        // The signed URL is used first, then the plain URL. A blank value counts as absent in both
        // cases.
        if (playbackUrl.isNullOrBlank()) {
            _uiState.update { it.copy(isLoading = false, isVideoEditMode = false, error = "无视频地址") }
            return
        }
        // 封面：post.cover_image_signed 与 post.cover_image（空串视为无）
        val postCoverSigned = post.coverImageSigned.takeIf { !it.isNullOrBlank() }
        val postCoverUrl = post.coverImage.takeIf { !it.isNullOrBlank() }
        val mediaUrl = media.url

        // 从媒体信息提取视频元信息（URL 模式下的基本属性）
        val videoMediaItem =
                MediaItem(
                        type = "video",
                        url = mediaUrl,
                        width = media.width,
                        height = media.height,
                        fileSize = media.fileSize?.takeIf { it > 0 },
                        mimeType = media.mimeType,
                        thumbnailUrl = media.thumbnailUrlSigned ?: media.thumbnailUrl
                )

        // 加载可见用户信息
        val visibilityUserIds = post.visibilityUserIds
        // Users are fetched only for the "users" visibility rule with a non-empty id list. Every
        // other case shows no selected users.
        val userDetails =
                if (post.userStatus == "users" &&
                                visibilityUserIds != null &&
                                visibilityUserIds.isNotEmpty()
                ) {
                    fetchUsersByIds(visibilityUserIds)
                } else {
                    emptyList()
                }

        // 立即回显表单数据（不等待视频下载，用户可以立即看到内容）
        _uiState.update {
            // The form is filled before the download starts. isVideoEditMode stays true until the
            // local file is processed or a step fails.
            it.copy(
                    isLoading = false,
                    isVideoEditMode = true,
                    title = post.title ?: "",
                    content = post.content ?: "",
                    selectedTags = post.tags.joinToString(", ") { tag -> tag.name },
                    selectedTopics = post.topics,
                    // 可见规则
                    isPublic = post.userStatus == "public",
                    userStatus = post.userStatus,
                    visibilityLevels = post.visibilityLevels?.toSet() ?: emptySet(),
                    visibilityUserIds = userDetails,
                    // 视频数据：URL 用于播放
                    selectedMediaUrlSigned = playbackUrl,
                    selectedMediaCoverImageSigned = postCoverSigned,
                    selectedMediaCoverImage = postCoverUrl,
                    editVideoMediaItem = videoMediaItem,
                    error = null,
                    // 从帖子数据提取下载权限
                    allowDownload = post.allowDownload ?: false
            )
        }

        // 缓存/下载:优先复用 cacheFile/edit_video_${postId}.mp4，否则下载到该缓存文件

        val extractedVideoInfo =
                withContext(Dispatchers.IO) {
                    // The cache file is named per post, so editing the same post again reuses it.
                    // It counts as fresh for 86,400,000 ms (24 hours) after its last modification.
                    val cacheFile = File(context.cacheDir, "edit_video_$postId.mp4")
                    val now = System.currentTimeMillis()

                    // 检查缓存文件是否存在且未过期（< 24 小时）
                    val useCache = cacheFile.exists() && (now - cacheFile.lastModified()) < 24 * 60 * 60 * 1000

                    if (useCache) {
                        // Remaining minutes on the 24-hour window. A file written 23 hours ago
                        // gives (86,400,000 − 82,800,000) / 60,000 = 60.
                        val remainMin = (24 * 60 * 60 * 1000 - (now - cacheFile.lastModified())) / 60000
                        Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
                        Log.d(TAG, "VIDEO: 来自缓存 | postId=$postId | 剩余有效时间=${remainMin}分钟 | path=${cacheFile.absolutePath}")
                        Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
                        cacheFile
                    } else {
                        if (cacheFile.exists()) {
                            Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
                            Log.d(TAG, "VIDEO: 缓存已过期，重新下载 | postId=$postId")
                        } else {
                            Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
                            Log.d(TAG, "VIDEO: 来自下载（无缓存） | postId=$postId")
                        }
                        val downloaded = downloadVideoToCache(playbackUrl, postId)?.also {
                            Log.d(TAG, "VIDEO: 下载完成 | postId=$postId | path=${it.absolutePath}")
                        }
                        Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
                        downloaded
                    }
                }

        // Also checks exists(), because a download or cached file that is no longer on disk is
        // treated as a failed download.
        if (extractedVideoInfo == null || !extractedVideoInfo.exists()) {
            Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
            Log.d(TAG, "VIDEO: 下载失败 | postId=$postId")
            Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
            _uiState.update { it.copy(isVideoEditMode = false, error = "视频下载失败，请确认使用 url_signed 地址") }
            return
        }

        // 从本地缓存文件提取 metadata（不转码，只读取已下载的文件）
        val cachedPath = extractedVideoInfo.absolutePath
        val metadataResult = MediaMetadataExtractor.extractVideoMetadataFromPath(cachedPath)

        // Metadata is checked before frames, so a bad file stops at the first failure. Every
        // failure clears isVideoEditMode but keeps the form already filled.
        if (metadataResult.isFailure) {
            _uiState.update { it.copy(isVideoEditMode = false, error = "无法读取视频信息") }
            return
        }

        // Extracts 10 frames from the cached local file.
        val frameResult = MediaMetadataExtractor.extractVideoFramesFromPath(cachedPath, 10)
        if (frameResult.isFailure) {
            _uiState.update { it.copy(isVideoEditMode = false, error = "无法提取视频帧") }
            return
        }

        // getOrThrow cannot throw here, because a failed frame result has already returned.
        val frames = frameResult.getOrThrow()
        val extractedMeta = metadataResult.getOrNull()

        // 关联本地缓存文件 URI、元信息与视频帧，并重置封面帧选择
        _uiState.update {
            // A new local file invalidates any earlier cover choice, so the cover frame and frame
            // time reset to the start.
            it.copy(
                    selectedVideoUri = Uri.fromFile(extractedVideoInfo),
                    selectedVideoMetadata = extractedMeta,
                    selectedCoverFrame = null,
                    videoFrames = frames,
                    selectedFrameTimeMs = 0L,
                    isVideoEditMode = false,
                    error = null
            )
        }

        Log.d(TAG, "加载视频编辑数据成功: postId=$postId")
    }

    companion object {
        private const val TAG = "CreatePostViewModel"
    }
}

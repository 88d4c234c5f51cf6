/*
 * Drives a screen that creates new image or video posts and edits existing ones, keeping every
 * form field, loading flag and error in one CreatePostUiState held by a MutableStateFlow that each
 * mutator replaces through update/copy. On construction it always loads hot tags, then either
 * loads the post named by postId to prefill the form or, for a new post, loads the user's
 * collections. For a video being edited, the video is downloaded into a day-long cache file so
 * that metadata and ten preview frames can be read from disk. publishPost validates a snapshot of
 * the state and launches submitPost. The publish and update helpers fetch STS credentials,
 * initialise the shared OSS client, upload local media, then send a create or update request and
 * set publishSuccess or error.
 */
package com.welbenex.vision.app.ui.publish

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.CreatePostRequest
import com.welbenex.vision.app.data.model.EditableImageItem
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.model.Topic
import com.welbenex.vision.app.data.model.UpdatePostRequest
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.data.repository.PostRepository
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.service.OssUploadService
import com.welbenex.vision.app.util.MediaMetadataExtractor
import com.welbenex.vision.app.util.stripOssQueryParams
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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
    internal val context: Context,
    postType: String = "image",
    /** 编辑模式：非 null 表示编辑该 id 帖子 */
    private val postId: Int? = null
) : ViewModel() {
    
    /**
     * TAG, MAX_TAGS and the EDIT_* values live here; the visible methods log with literal tags and
     * check the tag limit against the literal 10.
     */
    companion object {
        private const val TAG = "CreatePostViewModel"
        private const val MAX_TAGS = 10
        private const val EDIT_CACHE_LOG_SEP = "---------- [编辑页 缓存/下载] ----------"
        const val EDIT_VIDEO_CACHE_PREFIX = "edit_video_"
        const val EDIT_VIDEO_CACHE_SUFFIX = ".mp4"
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, the same one-day window that loadVideoPostForEdit
         * writes inline when it checks its cache file.
         */
        const val EDIT_VIDEO_CACHE_MAX_AGE_MS = 24L * 60 * 60 * 1000
    }
    
    /**
     * isEditMode is derived only from postId. allowDownload starts true only for a new video post:
     * postId = null with postType = "video" gives true, while edit mode starts false until the
     * loaded post's allowDownload replaces it.
     */
    internal val _uiState = MutableStateFlow(
        CreatePostUiState(
            postType = postType,
            postId = postId,
            isEditMode = postId != null,
            // 新建视频帖默认允许下载
            allowDownload = postId == null && postType == "video"
        )
    )
    /**
     * The UI collects this read-only view, and every change goes through _uiState.update so that
     * concurrent copy operations do not overwrite each other.
     */
    val uiState: StateFlow<CreatePostUiState> = _uiState.asStateFlow()
    
    internal val apiService = ApiClient.apiService
    /**
     * One OSS client serves every upload path. Each upload method calls initOssClient with fresh
     * STS credentials before uploading, and onCleared releases the client.
     */
    internal val ossUploadService = OssUploadService(context)
    /**
     * The repository supplies post details when the network call returns nothing, and it stores
     * the post returned by a successful update.
     */
    private val postRepository = PostRepository.getInstance(context.applicationContext)
    
    /**
     * Both branches launch coroutines and return at once. In edit mode collections are never
     * requested, so availableCollections stays at its initial value.
     */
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
        // Both the ASCII comma and the full-width comma split the string. For example "a, b，c,, "
        // gives ["a", "b", "c"], because blank pieces are dropped after trimming.
        return tagsString.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** 添加本地图片，选中列表最多保留 9 张 */
    fun addImages(uris: List<Uri>) {
        // New images are appended after the existing ones and the combined list is cut to 9, so
        // the overflow is lost from the end. With 7 selected and 4 added, only the first 2 new
        // ones are kept.
        _uiState.update { state ->
            val newItems = uris.map { EditableImageItem.Local(it) }
            state.copy(selectedImages = (state.selectedImages + newItems).take(9), error = null)
        }
    }
    
    fun removeImage(item: EditableImageItem) {
        // filter drops every entry that equals item, so duplicate equal entries all disappear
        // together.
        _uiState.update { state ->
            state.copy(selectedImages = state.selectedImages.filter { it != item })
        }
    }
    
    /**
     * Moves one image so that it ends at toIndex. If either index lies outside the current list,
     * the state object is returned unchanged.
     */
    fun reorderImages(fromIndex: Int, toIndex: Int) {
        _uiState.update { state ->
            val newList = state.selectedImages.toMutableList()
            if (fromIndex in 0..newList.lastIndex && toIndex in 0..newList.lastIndex) {
                // Example: [A, B, C] with from = 0 and to = 2. removeAt leaves [B, C], and add(2)
                // appends, giving [B, C, A]. toIndex was checked against the old lastIndex, which
                // is still a valid insert position after the removal.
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
        // The whole load runs in one try. Any exception from the network, the repository,
        // fetchUsersByIds or the video branch ends in the catch below, which clears
        // isLoadingForEdit and sets an error.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingForEdit = true, error = null) }
            try {
                // getOrNull turns a failed call into null. A null response or null data then falls
                // back to one read from the local repository.
                val response = apiService.getPost(postId).getOrNull()
                val post = response?.data ?: postRepository.getPostDetailOnce(postId)
                if (post == null) {
                    _uiState.update { it.copy(isLoadingForEdit = false, error = "加载帖子失败") }
                    Log.e(TAG, "加载编辑数据失败: postId=$postId, post为空")
                    return@launch
                }
                // Video posts are handled entirely by loadVideoPostForEdit, which clears
                // isLoadingForEdit itself, so the image prefill below is skipped.
                if (post.type == "video") {
                    loadVideoPostForEdit(postId, post)
                    return@launch
                }
                // Existing images become Remote items. The signed URL is preferred for display,
                // and updateImagePost later strips query parameters before sending the URL back.
                val remoteItems = post.media.map { mediaItem ->
                    EditableImageItem.Remote(
                        mediaItem.urlSigned ?: mediaItem.url,
                        mediaItem.id
                    )
                }
                // Users are fetched only in "users" mode with a non-empty id list. fetchUsersByIds
                // throws on a failed request, which aborts the prefill through the catch.
                val visibilityUsers = if (post.userStatus == "users" && !post.visibilityUserIds.isNullOrEmpty()) {
                    fetchUsersByIds(post.visibilityUserIds!!)
                } else {
                    emptyList()
                }
                // Tags are joined with ", " so that the same comma splitting used when submitting
                // can turn the text back into names.
                _uiState.update {
                    it.copy(
                        isLoadingForEdit = false,
                        selectedImages = remoteItems,
                        title = post.title ?: "",
                        content = post.content ?: "",
                        tags = post.tags.joinToString(", ") { tag -> tag.name },
                        selectedTopics = post.topics,
                        isPublic = post.userStatus == "public",
                        userStatus = post.userStatus,
                        selectedLevels = post.visibilityLevels?.toSet() ?: emptySet(),
                        selectedVisibilityUsers = visibilityUsers,
                        allowDownload = post.allowDownload ?: false
                    )
                }
                Log.d(TAG, "加载编辑数据成功: postId=$postId (image)")
            } catch (e: Exception) {
                Log.e(TAG, "加载编辑数据异常", e)
                _uiState.update { it.copy(isLoadingForEdit = false, error = "加载帖子失败: ${e.message}") }
            }
        }
    }

    /**
     * 加载视频帖子进行编辑 保存可见规则和可见用户信息，使用原始视频地址
     * 根据帖子数据回显到表单中 从已加载的帖子详情中提取视频媒体信息，再将视频缓存到本地以读取元信息和视频帧（不转码）
     */
    private suspend fun loadVideoPostForEdit(postId: Int, post: Post) {
        // 获取媒体信息
        val media = post.media.firstOrNull { it.type == "video" }
                ?: post.media.firstOrNull()
        // The first media entry typed "video" is preferred, otherwise the first entry of any type.
        // Only an empty media list stops here.
        if (media == null) {
            _uiState.update { it.copy(isLoadingForEdit = false, error = "帖子无视频资源") }
            return
        }
        // 获取视频播放地址（剔除空串）
        val playbackUrl =
                (if (!media.urlSigned.isNullOrBlank()) media.urlSigned
                else {
                    // A null or blank url_signed falls back to url, and a blank url becomes null,
                    // so both blank ends at the check below.
                    Log.w(TAG, "media.url_signed 为空，尝试使用 url")
                    media.url.takeIf { it.isNotBlank() }
                })
        // Neither address is usable, so the form is left unfilled and both loading flags are
        // cleared.
        if (playbackUrl.isNullOrBlank()) {
            _uiState.update { it.copy(isLoadingForEdit = false, isExtractingFrames = false, error = "无视频地址") }
            return
        }
        // 封面：post.cover_image_signed 与 post.cover_image（空串视为无）
        val postCoverSigned = post.coverImageSigned.takeIf { !it.isNullOrBlank() }
        // Blank cover strings count as absent. The signed cover is shown first, and the unsigned
        // one is kept separately as existingCoverCacheKey.
        val postCoverUrl = post.coverImage.takeIf { !it.isNullOrBlank() }
        // The media item keeps the raw url rather than the playback address. updateVideoPost
        // strips it and sends it back as the post's only media. A fileSize of zero or less becomes
        // null.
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
        // Same rule as the image branch: users are fetched only in "users" mode with ids present,
        // and an exception here reaches loadForEdit's catch.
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
            // The form is filled before the download starts. isExtractingFrames stays true until the
            // local file is processed or a step fails.
            it.copy(
                    isLoadingForEdit = false,
                    isExtractingFrames = true,
                    title = post.title ?: "",
                    content = post.content ?: "",
                    tags = post.tags.joinToString(", ") { tag -> tag.name },
                    selectedTopics = post.topics,
                    // 可见规则
                    isPublic = post.userStatus == "public",
                    userStatus = post.userStatus,
                    selectedLevels = post.visibilityLevels?.toSet() ?: emptySet(),
                    selectedVisibilityUsers = userDetails,
                    // 视频数据：URL 用于播放
                    existingVideoUrl = playbackUrl,
                    existingCoverUrl = postCoverSigned ?: postCoverUrl,
                    existingCoverCacheKey = postCoverUrl,
                    existingVideoMediaItem = videoMediaItem,
                    error = null,
                    // 从帖子数据提取下载权限
                    allowDownload = post.allowDownload ?: false
            )
        }

        // 缓存/下载:优先复用 cacheFile/edit_video_${postId}.mp4，否则下载到该缓存文件

        val extractedVideoInfo =
                withContext(Dispatchers.IO) {
                    // One cache file per post id, so reopening the same post reuses its download,
                    // and a stale or failed copy is replaced at the same path.
                    val cacheFile = File(context.cacheDir, "edit_video_$postId.mp4")
                    val now = System.currentTimeMillis()

                    // 检查缓存文件是否存在且未过期（< 24 小时）
                    val useCache = cacheFile.exists() && (now - cacheFile.lastModified()) < 24 * 60 * 60 * 1000

                    // A file is reused only while its age is under 86,400,000 ms. Modified 23 h
                    // ago means reuse; modified 25 h ago means download again into the same file.
                    if (useCache) {
                        // Remaining lifetime in whole minutes. For a file 10 h old: (86,400,000 −
                        // 36,000,000) / 60,000 = 840.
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
                        // A null result from the download is passed on unchanged and handled by
                        // the check after withContext.
                        val downloaded = downloadVideoToCache(playbackUrl, postId)?.also {
                            Log.d(TAG, "VIDEO: 下载完成 | postId=$postId | path=${it.absolutePath}")
                        }
                        Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
                        downloaded
                    }
                }

        // The file is checked for existence as well as for null, so a returned path with nothing
        // on disk also counts as a failed download.
        if (extractedVideoInfo == null || !extractedVideoInfo.exists()) {
            Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
            Log.d(TAG, "VIDEO: 下载失败 | postId=$postId")
            Log.d(TAG, "---------- [编辑页 缓存/下载] ----------")
            _uiState.update { it.copy(isExtractingFrames = false, error = "视频下载失败，请确认使用 url_signed 地址") }
            return
        }

        // 从本地缓存文件提取 metadata（不转码，只读取已下载的文件）
        val cachedPath = extractedVideoInfo.absolutePath
        // Metadata is read from the local copy, not from the remote URL, so no further network
        // access is needed from here on.
        val metadataResult = MediaMetadataExtractor.extractVideoMetadataFromPath(cachedPath)

        // Metadata is checked before frames, so a bad file stops at the first failure. Every
        // failure clears isExtractingFrames but keeps the form already filled.
        if (metadataResult.isFailure) {
            _uiState.update { it.copy(isExtractingFrames = false, error = "无法读取视频信息") }
            return
        }

        // Ten frames are requested from the same local file, and the user later picks the cover
        // from them.
        val frameResult = MediaMetadataExtractor.extractVideoFramesFromPath(cachedPath, 10)
        if (frameResult.isFailure) {
            _uiState.update { it.copy(isExtractingFrames = false, error = "无法提取视频帧") }
            return
        }

        // getOrThrow cannot throw here, because both failure cases returned above.
        val frames = frameResult.getOrThrow()
        val extractedMeta = metadataResult.getOrNull()

        // 关联本地缓存文件 URI、元信息与视频帧，并重置封面帧选择
        _uiState.update {
            // The local file becomes selectedVideo, yet videoThumbnail stays null and
            // selectedFrameTime 0. Until the user picks a frame or a custom cover, updateVideoPost
            // sees no new cover and keeps existingCoverUrl.
            it.copy(
                    selectedVideo = Uri.fromFile(extractedVideoInfo),
                    videoMetadata = extractedMeta,
                    videoThumbnail = null,
                    videoFrames = frames,
                    selectedFrameTime = 0L,
                    isExtractingFrames = false,
                    error = null
            )
        }

        Log.d(TAG, "加载视频编辑数据成功: postId=$postId")
    }

    /**
     * 选择视频
     */
    fun selectVideo(uri: Uri) {
        // Picks a new local video and replaces the metadata, frames and default cover. Every exit
        // path, including the catch, clears isExtractingFrames.
        viewModelScope.launch {
            try {
                // The old error is cleared and the loading flag is raised before extraction, so
                // the UI can show progress while the extractor runs.
                _uiState.update { it.copy(isExtractingFrames = true, error = null) }
                
                // 提取视频元数据
                val metadataResult = MediaMetadataExtractor.extractVideoMetadata(context, uri)
                // Each failure path resets isExtractingFrames before returning. Otherwise the
                // loading flag would stay set.
                if (metadataResult.isFailure) {
                    _uiState.update { 
                        it.copy(
                            isExtractingFrames = false,
                            error = "无法读取视频信息: ${metadataResult.exceptionOrNull()?.message}"
                        )
                    }
                    return@launch
                }
                // Metadata is required before frames are extracted. A failure there never touches
                // the frames already in the state.
                val videoMetadata = metadataResult.getOrThrow()
                
                // 提取视频帧
                val frameResult = MediaMetadataExtractor.extractVideoFrames(context, uri, 10)
                if (frameResult.isFailure) {
                    _uiState.update { 
                        it.copy(
                            isExtractingFrames = false,
                            error = "无法提取视频帧: ${frameResult.exceptionOrNull()?.message}"
                        )
                    }
                    return@launch
                }
                val videoFrames = frameResult.getOrThrow()
                
                // 默认选择第一帧作为封面
                val defaultFrame = videoFrames.firstOrNull()
                
                _uiState.update { 
                    it.copy(
                        selectedVideo = uri,
                        videoMetadata = videoMetadata,
                        videoFrames = videoFrames,
                        videoThumbnail = defaultFrame?.second, // 默认设置为第一帧的 bitmap
                        selectedFrameTime = defaultFrame?.first ?: 0L, // 默认时间为第一帧的时间（比如 0 秒）
                        isExtractingFrames = false,
                        error = null
                    ) 
                }
                // duration and frame count are logged only on the success path.
                Log.d("CreatePostViewModel", "视频选择成功: duration=${videoMetadata.duration}s, frameCount=${videoFrames.size}")
                
            } catch (e: Exception) {
                Log.e("CreatePostViewModel", "选择视频失败", e)
                _uiState.update { 
                    it.copy(
                        isExtractingFrames = false,
                        error = "选择视频失败: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * 选择视频封面帧
     * @param timeMs 时间戳（毫秒）
     */
    fun selectVideoFrame(timeMs: Long) {
        // A frame is selected only by exact time match. An unknown time leaves the state
        // unchanged, so the previous cover stays.
        _uiState.update { state ->
            // 找到对应时间的帧 Bitmap
            val targetFrame = state.videoFrames.firstOrNull { it.first == timeMs }
            if (targetFrame != null) {
                state.copy(
                    selectedFrameTime = timeMs,
                    videoThumbnail = targetFrame.second,
                    customCoverUri = null // 清除自定义封面
                )
            } else {
                state
            }
        }
    }
    
    /**
     * 上传自定义封面
     */
    fun uploadCustomCover(uri: Uri) {
        // Decodes the picked image in viewModelScope and stores it as the cover. Any exception,
        // including a failed openInputStream, becomes an error message.
        viewModelScope.launch {
            try {
                // 加载图片为 Bitmap
                val inputStream = context.contentResolver.openInputStream(uri)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream?.close()
                
                // decodeStream returns null for data it cannot decode, so that case gets its own
                // error instead of storing a null cover.
                if (bitmap != null) {
                    _uiState.update { 
                        it.copy(
                            videoThumbnail = bitmap,
                            customCoverUri = uri,
                            selectedFrameTime = -1L, // -1 表示使用自定义封面
                            error = null
                        )
                    }
                    Log.d("CreatePostViewModel", "自定义封面加载成功: ${bitmap.width}x${bitmap.height}")
                } else {
                    _uiState.update { 
                        it.copy(error = "无法加载图片")
                    }
                    Log.e("CreatePostViewModel", "自定义封面加载失败: bitmap为null")
                }
            } catch (e: Exception) {
                Log.e("CreatePostViewModel", "加载自定义封面失败", e)
                _uiState.update { 
                    it.copy(error = "加载图片失败: ${e.message}")
                }
            }
        }
    }
    
    /**
     * 移除视频
     */
    fun removeVideo() {
        // Recycle the frames before the state is cleared. The cover bitmap is one of these frames
        // unless a custom cover was chosen, so the state update below must also drop
        // videoThumbnail, or a recycled bitmap would stay in the state.
        _uiState.value.videoFrames.forEach { it.second.recycle() }
        // Clears the new video and all its derived data. The existing* fields from edit mode are
        // kept, so publishPost's video check can still pass on existingVideoUrl.
        _uiState.update { 
            it.copy(
                selectedVideo = null,
                videoMetadata = null,
                videoFrames = emptyList(),
                videoThumbnail = null,
                selectedFrameTime = 0L,
                customCoverUri = null
            )
        }
    }
    
    /**
     * 更新标题
     */
    fun updateTitle(title: String) {
        // Typing in the title clears any shown error. updateContent does the same, while
        // updateTags does not.
        _uiState.update { it.copy(title = title, error = null) }
    }

    /**
     * 更新内容
     */
    fun updateContent(content: String) {
        _uiState.update { it.copy(content = content, error = null) }
    }

    /**
     * 更新标签
     */
    fun updateTags(tags: String) {
        // Stores the raw text. Splitting into names happens only when a request is built or a hot
        // tag is added.
        _uiState.update { it.copy(tags = tags) }
    }

    /**
     * 从热门标签快捷添加标签
     */
    fun addTagFromHot(tag: Tag) {
        // Adds a hot tag to the free-text tag field unless the field already has that name,
        // ignoring case, or already holds 10 parsed names.
        _uiState.update { state ->
            // 1. 解析已输入的标签
            val currentTags = parseTagNames(state.tags)
            
            // 2. 检查是否已存在
            if (currentTags.any { it.equals(tag.name, ignoreCase = true) }) {
                return@update state
            }
            
            // 3. 检查上限
            if (currentTags.size >= 10) {
                return@update state
            }
            
            // 4. 拼接到末尾
            val newTagsString = if (state.tags.isBlank()) {
                tag.name
            } else {
                "${state.tags.trim()}, ${tag.name}"
            }
            
            state.copy(tags = newTagsString)
        }
    }

    /**
     * 保存 Bitmap 到缓存文件
     */
    internal fun saveBitmapToCacheFile(bitmap: Bitmap): File? {
        // Writes the bitmap as JPEG at quality 90 to a timestamped file in cacheDir, so each cover
        // upload gets a new name. Any exception returns null.
        return try {
            val file = File(context.cacheDir, "cover_upload_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
            file
        } catch (e: Exception) {
            Log.e("CreatePostViewModel", "保存封面 Bitmap 失败", e)
            null
        }
    }

    /**
     * 加载热门标签。
     * - 先读本地缓存立即显示；缓存为空或已过期才走网络，最后在后台刷新。
     */
    fun loadHotTags() {
        // Loads the hot tags: cached tags are shown first, then the network is used only when the
        // cache is empty or stale. Any exception just clears the loading flag.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingHotTags = true) }
            try {
                // 1️⃣ 先从本地缓存拿，立刻显示，避免用户面前空白。
                val cached = withContext(Dispatchers.IO) { loadCachedTags() }
                // Entries with id 0 are kept in the cache but never shown. A null cache becomes an
                // empty list here.
                val cachedTags = cached?.filter { it.id != 0 }.orEmpty()
                if (cachedTags.isNotEmpty()) {
                    _uiState.update { it.copy(hotTags = cachedTags, isLoadingHotTags = false) }
                }

                // 2️⃣ 判断缓存是否已过期。
                val isExpired = withContext(Dispatchers.IO) { isTagCacheExpired() }
                // Freshness is judged on the raw cache, so a cache holding only id-0 entries still
                // counts as present and skips the foreground fetch.
                if (!cached.isNullOrEmpty() && !isExpired) {
                    // 缓存仍新鲜：不再等网络，直接结束 loading，并在后台刷新
                    _uiState.update { it.copy(isLoadingHotTags = false) }
                    // The fresh-cache path ends loading at once and still refreshes in the
                    // background, so the tag list can change a little later without a spinner.
                    refreshHotTagsInBackground()
                    return@launch
                }

                // 3️⃣ 缓存空或过期：走网络拉取
                val result = withContext(Dispatchers.IO) { fetchHotTags() }
                // Null data only clears the loading flag and leaves the tags as they were. The raw
                // list is saved before filtering so that the cache mirrors the server.
                result.onSuccess { response ->
                    val list = response.data
                        ?: run { _uiState.update { it.copy(isLoadingHotTags = false) }; return@onSuccess }

                    // 原始列表写入缓存，过滤掉占位 id=0 的标签后再显示。
                    withContext(Dispatchers.IO) { saveHotTags(list) }
                    val tags = list.filter { it.id != 0 }
                    _uiState.update { it.copy(hotTags = tags, isLoadingHotTags = false) }
                }.onFailure {
                    // A failed fetch keeps whatever cached tags were already shown. Either way the
                    // background refresh that follows issues another request.
                    _uiState.update { it.copy(isLoadingHotTags = false) }
                }

                // 4️⃣ 后台刷新：不阻塞 UI，静默更新标签与缓存。
                refreshHotTagsInBackground()
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoadingHotTags = false) }
            }
        }
    }

    /**
     * 后台静默刷新热门标签：
     * 不改动 isLoadingHotTags，只在拿到新数据后写入缓存并更新 hotTags。
     */
    private fun refreshHotTagsInBackground() {
        // Never touches isLoadingHotTags. A failure or null data is ignored, and only a successful
        // response rewrites the cache and the hotTags shown.
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { fetchHotTags() }
            result.onSuccess { response ->
                val list = response.data ?: return@onSuccess
                withContext(Dispatchers.IO) { saveHotTags(list) }
                val tags = list.filter { it.id != 0 }
                _uiState.update { it.copy(hotTags = tags) }
            }
        }
    }

    /**
     * Topics are matched by id. Selecting an unselected topic when 5 are already chosen is ignored
     * without an error.
     */
    fun toggleTopic(topic: Topic) {
        _uiState.update { state ->
            val current = state.selectedTopics
            val newTopics = if (current.any { it.id == topic.id }) {
                current.filter { it.id != topic.id }
            } else {
                if (current.size < 5) current + topic else current
            }
            state.copy(selectedTopics = newTopics)
        }
    }

    /**
     * Levels and users are replaced along with the status. Their defaults are empty, so a call
     * with only "public" drops earlier selections.
     */
    fun updateVisibility(status: String, levels: Set<Int> = emptySet(), users: List<User> = emptyList()) {
        _uiState.update { 
            it.copy(
                userStatus = status, 
                isPublic = status == "public",
                selectedLevels = levels,
                selectedVisibilityUsers = users
            ) 
        }
    }

    /**
     * Switches between "public" and "private" only. selectedLevels and selectedVisibilityUsers are
     * left as they were.
     */
    fun updateUserStatus(isPublic: Boolean) {
         _uiState.update { it.copy(isPublic = isPublic, userStatus = if (isPublic) "public" else "private") }
    }

    /**
     * The list type, the query and the loading flag are set right away, before the request. A
     * failure clears only the flag and keeps the previous user list.
     */
    fun loadVisibilityUsers(type: String, query: String = "") {
        _uiState.update {
            it.copy(visibilityUserListType = type, isLoadingVisibilityUsers = true, visibilityUserQuery = query)
        }
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { loadVisibilityUsersResult(type, query) }
            result.onSuccess { apiResponse ->
                _uiState.update {
                    it.copy(
                        availableVisibilityUsers = apiResponse.data?.data ?: emptyList(),
                        isLoadingVisibilityUsers = false
                    )
                }
            }
            result.onFailure { _uiState.update { it.copy(isLoadingVisibilityUsers = false) } }
        }
    }

    /**
     * Users are matched by id, so a User object that differs in other fields still toggles the
     * selected entry off.
     */
    fun toggleVisibilityUser(user: User) {
        _uiState.update { state ->
            val current = state.selectedVisibilityUsers.toMutableList()
            if (current.any { it.id == user.id }) current.removeAll { it.id == user.id }
            else current.add(user)
            state.copy(selectedVisibilityUsers = current)
        }
    }

    /**
     * Adds the level if absent and removes it if present. The set cannot hold duplicates.
     */
    fun toggleVisibilityLevel(levelId: Int) {
        _uiState.update { state ->
            val currentLevels = state.selectedLevels.toMutableSet()
            if (currentLevels.contains(levelId)) currentLevels.remove(levelId) else currentLevels.add(levelId)
            state.copy(selectedLevels = currentLevels)
        }
    }

    /**
     * The page list sits at data.data. A missing page gives an empty list, and a failure only
     * clears the loading flag.
     */
    fun loadMyCollections() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingCollections = true) }
            val result = withContext(Dispatchers.IO) { fetchMyCollections() }
            result.onSuccess { apiResponse ->
                val cols = apiResponse.data?.data ?: emptyList()
                _uiState.update { it.copy(availableCollections = cols, isLoadingCollections = false) }
            }
            result.onFailure { _uiState.update { it.copy(isLoadingCollections = false) } }
        }
    }

    /**
     * Same add-or-remove toggle as levels. createPost sends these ids only when the set is
     * non-empty.
     */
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

    /**
     * A response marked unsuccessful or without data shows the server's message as the error. A
     * transport failure shows the exception text.
     */
    fun loadTopics() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingTopics = true) }
            apiService.getTopics()
                .onSuccess { response ->
                    if (response.success && response.data != null) {
                        _uiState.update { it.copy(availableTopics = response.data.data, isLoadingTopics = false) }
                    } else {
                        _uiState.update { it.copy(error = response.message, isLoadingTopics = false) }
                    }
                }
                .onFailure { e ->
                    Log.e("CreatePostViewModel", "加载话题失败", e)
                    _uiState.update { it.copy(error = "加载话题失败: ${e.message}", isLoadingTopics = false) }
                }
        }
    }

    /**
     * Validation reads one snapshot. An image post needs at least one image, and a video post
     * needs a new or existing video plus some cover. Other post types skip validation.
     */
    fun publishPost() {
        val state = _uiState.value
        // 表单验证，先校验再提交
        when (state.postType) {
            "image" -> {
                if (state.selectedImages.isEmpty()) {
                    Log.w("CreatePostViewModel", "表单验证失败: 未选择图片")
                    _uiState.update { it.copy(error = "请至少选择一张图片") }
                    return
                }
            }
            "video" -> {
                if (state.selectedVideo == null && state.existingVideoUrl == null) {
                    Log.w("CreatePostViewModel", "表单验证失败: 未选择视频")
                    _uiState.update { it.copy(error = "请选择视频") }
                    return
                }
                // Any of the three cover sources passes. In edit mode existingCoverUrl alone is
                // enough even though videoThumbnail is still null.
                if (state.videoThumbnail == null && state.customCoverUri == null && state.existingCoverUrl == null) {
                    Log.w("CreatePostViewModel", "表单验证失败: 未选择封面")
                    _uiState.update { it.copy(error = "请选择视频封面") }
                    return
                }
            }
        }
        Log.d("CreatePostViewModel", "开始发布帖子: type=${state.postType}, title=${state.title}")
        viewModelScope.launch {
            // The same snapshot that passed validation is handed to submitPost.
            submitPost(state)
        }
    }

    /**
     * 更新图片帖子
     */
    internal suspend fun updateImagePost() {
        // Works from one snapshot, so edits made during the upload are not sent. Without a postId
        // it returns without changing state.
        val state = _uiState.value
        val postId = state.postId ?: return
        
        // 分离远程图片和本地URI
        val remoteImages = state.selectedImages.filterIsInstance<EditableImageItem.Remote>()
        // Only Local items are uploaded. Remote items are kept as references and sent back without
        // a new upload.
        val localUris = state.selectedImages.filterIsInstance<EditableImageItem.Local>().map { it.uri }
        val mediaItems = mutableListOf<MediaItem>()
        
        // 如果有新上传的图片，上传它们
        if (localUris.isNotEmpty()) {
            // Upload flags are raised only when there is something local to upload. With only
            // remote images the method goes straight to publishing.
            _uiState.update { it.copy(isUploading = true, uploadProgress = 0f, error = null) }
            
            // 获取STS凭证
            val stsResult = apiService.getStsCredentials("images")
            if (stsResult.isFailure) {
                val error = stsResult.exceptionOrNull()
                Log.e("CreatePostViewModel", "获取上传凭证失败", error)
                _uiState.update {
                    it.copy(
                        isUploading = false,
                        error = "获取上传凭证失败: ${error?.message}"
                    )
                }
                return
            }
            
            val stsResponse = stsResult.getOrNull()
            // A transport success can still carry success = false or null data. Both count as a
            // credential failure and stop before any upload.
            if (stsResponse == null || !stsResponse.success || stsResponse.data == null) {
                val message = stsResponse?.message ?: "未知错误"
                Log.e("CreatePostViewModel", "获取上传凭证失败: response=$stsResponse, message=$message")
                _uiState.update {
                    it.copy(
                        isUploading = false,
                        error = "获取上传凭证失败: $message"
                    )
                }
                return
            }
            
            // Progress for the whole batch, e.g. current = 2, total = 4, progress = 0.5 gives 1/4
            // + 0.5/4 = 0.375.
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
                        error = "图片上传失败: ${error?.message}"
                    )
                }
                return
            }
            
            val uploadedItems = uploadResult.getOrNull()
            // An empty or null upload result is treated like a failure, so the update never goes
            // out with local images that were not uploaded.
            if (uploadedItems != null && uploadedItems.isNotEmpty()) {
                // 保存上传后的媒体项
                mediaItems.addAll(uploadedItems)
            } else {
                Log.e("CreatePostViewModel", "图片上传失败: mediaItems为空或null")
                _uiState.update {
                    it.copy(
                        isUploading = false,
                        error = "图片上传失败"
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
                    // A remote image is sent back as a bare image item holding only the stripped
                    // URL. Its other media fields are null.
                    MediaItem("image", cleanUrl, null, null, null, null, null, null)
                }
                is EditableImageItem.Local -> {
                    // 找到对应本地图片在上传列表中的索引
                    val uploadIndex = state.selectedImages.filterIsInstance<EditableImageItem.Local>().indexOf(item)
                    // The nth Local item is paired with the nth uploaded item. For [R, L1, R, L2],
                    // L2 has index 1 and takes mediaItems[1]. A shorter result throws out of this
                    // method.
                    mediaItems.getOrNull(uploadIndex) ?: throw IllegalStateException("上传的图片数量不匹配")
                }
            }
        }
        
        // Upload is marked finished before publishing starts, so the two flags do not overlap
        // here.
        _uiState.update { it.copy(isUploading = false, isPublishing = true) }
        
        // 构建更新请求
        val tags = if (state.tags.isNotBlank()) {
            state.tags.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }
        } else null
        
        val topicIds = if (state.selectedTopics.isNotEmpty()) {
            state.selectedTopics.map { it.id }
        } else null
        
        // Blank title or content is sent as null; each visibility list stays empty unless its mode
        // is selected.
        val updateRequest = UpdatePostRequest(
            title = state.title.trim().takeIf { it.isNotBlank() },
            content = state.content.trim().takeIf { it.isNotBlank() },
            userStatus = state.userStatus,
            visibilityLevels = if (state.userStatus == "level") state.selectedLevels.toList() else emptyList(),
            visibilityUserIds = if (state.userStatus == "users") state.selectedVisibilityUsers.map { it.id.toLong() } else emptyList(),
            allowDownload = state.allowDownload,
            tags = tags,
            topics = topicIds,
            media = finalMediaItems
        )
        
        // 更新帖子
        val updateResult = apiService.updatePost(postId, updateRequest)
        
        // Transport failure and an unsuccessful response each clear isPublishing and set an error.
        // Only the success path reaches publishSuccess.
        if (updateResult.isSuccess) {
            val response = updateResult.getOrNull()
            if (response != null && response.success) {
                Log.d("CreatePostViewModel", "帖子更新成功")
                
                // 更新本地缓存
                response.data?.let { updatedPost ->
                    try {
                        // A failure to write the local cache is only logged and does not undo the
                        // server update.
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
                        error = "更新失败: $message"
                    )
                }
                return
            }
        } else {
            val error = updateResult.exceptionOrNull()
            Log.e("CreatePostViewModel", "更新失败: 网络请求异常", error)
            _uiState.update {
                it.copy(
                    isPublishing = false,
                    error = "更新失败: ${error?.message}"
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

    // Overall image upload progress: the finished image count plus the current image's fraction, over the total.
    private fun updateImagePostProgress(
        index: Int,
        total: Int,
        fraction: Float,
    ) {
        // (index + fraction) / total, clamped to 0..1. Index 1, fraction 0.5, total 4 gives 0.375.
        val overall = ((index + fraction) / total).coerceIn(0f, 1f)
        _uiState.update {
            it.copy(
                uploadProgress = overall,
            )
        }
    }

    internal suspend fun updateVideoPost() {
        // Snapshot of the state at the start; all fields below are read from it
        val state = _uiState.value
        // Reads one snapshot. A missing postId returns quietly, and a missing
        // existingVideoMediaItem sets an error.
        val id = state.postId ?: return
        // The media sent is always the loaded existingVideoMediaItem. selectedVideo is not read
        // here, so the video file itself is never uploaded by this method.
        val newVideo = state.existingVideoMediaItem ?: run {
            _uiState.update { it.copy(error = "缺少视频资源") }
            return
        }

        // ① 封面：优先自定义封面，其次视频帧截图
        val hasNewCover = state.customCoverUri != null ||
                state.videoThumbnail != null
        // Starts from the stripped existing cover, and a successful upload below replaces it.
        var finalCoverUrl: String? = state.existingCoverUrl?.stripOssQueryParams()

        if (hasNewCover) {
            _uiState.update { it.copy(isUploading = true, error = null) }

            // Cover uploads use the "images" credentials. Either failure form stops before any
            // upload and clears isUploading.
            val stsResult = apiService.getStsCredentials("images")
            if (stsResult.isFailure) {
                _uiState.update { it.copy(isUploading = false, error = "获取上传凭证失败") }
                return
            }
            val stsResponse = stsResult.getOrNull()
            if (stsResponse?.success != true || stsResponse.data == null) {
                _uiState.update { it.copy(isUploading = false, error = "获取上传凭证失败") }
                return
            }
            ossUploadService.initOssClient(stsResponse.data)

            // A custom image URI is uploaded as is. Otherwise the frame bitmap is written to a
            // JPEG cache file, and a failed write yields null.
            val coverUri = state.customCoverUri
                ?: if (state.videoThumbnail != null) {
                    withContext(Dispatchers.IO) {
                        saveBitmapToCacheFile(state.videoThumbnail!!)?.let { Uri.fromFile(it) }
                    }
                } else null

            // With no URI to upload, the existing cover is kept. A successful result without a URL
            // sets finalCoverUrl to null.
            if (coverUri != null) {
                val coverResult = ossUploadService.uploadImage(coverUri)
                if (coverResult.isFailure) {
                    _uiState.update { it.copy(isUploading = false, error = "封面上传失败") }
                    return
                }
                finalCoverUrl = coverResult.getOrNull()?.url
            }
            _uiState.update { it.copy(isUploading = false) }
        }

        // ② 调用接口更新帖子内容
        _uiState.update { it.copy(isPublishing = true) }

        // Same tag and topic rules as the image update: blank text or no topics send null.
        val uploadedTags = if (state.tags.isNotBlank())
            state.tags.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }
        else null

        val uploadedTopicIds = if (state.selectedTopics.isNotEmpty())
            state.selectedTopics.map { it.id }
        else null

        // 剥离 OSS 签名参数，只保留基础 URL
        val cleanVideoUrl = newVideo.url.stripOssQueryParams()
        // Signed query parameters are stripped from both the video and thumbnail URLs, so only
        // base addresses are stored on the server.
        val cleanThumbnailUrl = newVideo.thumbnailUrl?.stripOssQueryParams()

        // Visibility lists are sent empty unless their mode is active, and blank title or content
        // become null.
        val videoOnlyUpdateRequest = UpdatePostRequest(
            title = state.title.trim().takeIf { it.isNotBlank() },
            content = state.content.trim().takeIf { it.isNotBlank() },
            coverImage = finalCoverUrl,
            userStatus = state.userStatus,
            visibilityLevels = if (state.userStatus == "level") state.selectedLevels.toList() else emptyList(),
            visibilityUserIds = if (state.userStatus == "users") state.selectedVisibilityUsers.map { it.id.toLong() } else emptyList(),
            media = listOf(newVideo.copy(url = cleanVideoUrl, thumbnailUrl = cleanThumbnailUrl)),
            allowDownload = state.allowDownload,
            tags = uploadedTags,
            topics = uploadedTopicIds,
        )

        val updateResult = apiService.updatePost(id, videoOnlyUpdateRequest)
        // A transport failure shows the exception message. An unsuccessful or null response shows
        // the server message or a default.
        if (updateResult.isFailure) {
            _uiState.update { it.copy(isPublishing = false, error = "更新失败: ${updateResult.exceptionOrNull()?.message}") }
            return
        }

        val updateResponse = updateResult.getOrNull()
        // success != true also covers a null response, which lets the smart cast below treat
        // updateResponse as non-null.
        if (updateResponse?.success != true) {
            _uiState.update { it.copy(isPublishing = false, error = updateResponse?.message ?: "更新失败") }
            return
        }

        // A failure to write the updated post to the local cache is swallowed, and publishing is
        // still reported as successful.
        updateResponse.data?.let { updatedPost ->
            try { postRepository.insertOrUpdatePost(updatedPost) } catch (e: Exception) { /* ignore */ }
        }
        _uiState.update { it.copy(isPublishing = false, publishSuccess = true) }
    }

    // ===== 图片发布 =====

    internal suspend fun publishImagePost() {
        // The snapshot supplies the images to upload. createPost later takes its own snapshot for
        // the text fields.
        val currentState = _uiState.value

        _uiState.update { it.copy(isUploading = true, uploadProgress = 0f, error = null) }

        // 获取OSS上传凭证
        val credentialsResult = apiService.getStsCredentials("images")

        // Three outcomes set error and clear isUploading: transport failure, an unsuccessful or
        // empty credential response, and a failed or empty upload.
        credentialsResult.fold(
            onSuccess = { response ->
                if (response != null && response.success && response.data != null) {
                    val credentials = response.data
                    ossUploadService.initOssClient(credentials)

                    // 提取本地图片URI列表
                    val localUris = currentState.selectedImages
                        .filterIsInstance<EditableImageItem.Local>()
                        .map { it.uri }

                    // 上传图片到OSS
                    val uploadResult = ossUploadService.uploadImages(localUris) { uploaded, total, currentProgress ->
                        val progress = (uploaded + currentProgress) / total
                        // Batch progress clamped to 0..1, e.g. uploaded = 1, currentProgress =
                        // 0.5, total = 4 gives 0.375.
                        _uiState.update { it.copy(uploadProgress = progress.coerceIn(0f, 1f)) }
                    }

                    uploadResult.fold(
                        onSuccess = { mediaItems ->
                            if (!mediaItems.isNullOrEmpty()) {
                                // createPost clears isUploading and sets isPublishing itself, so
                                // no flag change is needed here.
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

    internal suspend fun publishVideoPost() {
        val currentState = _uiState.value
        // Without a selected local video it returns before any flag is raised, leaving the state
        // untouched.
        val videoUri = currentState.selectedVideo ?: return

        _uiState.update { it.copy(isUploading = true, uploadProgress = 0f, error = null) }

        // 获取OSS上传凭证
        val credentialsResult = apiService.getStsCredentials("videos")

        credentialsResult.fold(
            onSuccess = { response ->
                if (response != null && response.success && response.data != null) {
                    val credentials = response.data
                    ossUploadService.initOssClient(credentials)

                    // 读取自定义封面Bitmap（如果有）
                    val coverBitmap = if (currentState.customCoverUri != null) {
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
                        uri = videoUri,
                        thumbnail = coverBitmap
                    ) { progress ->
                        _uiState.update { it.copy(uploadProgress = progress) }
                    }

                    // The uploaded item's thumbnailUrl is passed as the post cover, and the item
                    // itself is the only media entry.
                    uploadResult.fold(
                        onSuccess = { mediaItem ->
                            if (mediaItem != null) {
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
                // A fresh snapshot is read here, so title, tags or visibility changed while media
                // uploaded are the values sent.
                val currentState = _uiState.value
        // 进入发布中状态
        _uiState.update { it.copy(isUploading = false, isPublishing = true) }
                // 解析标签：按中文逗号或英文逗号分割
        val parsedTags = if (currentState.tags.isNotBlank()) {
            // Both comma kinds split the tags, and blank entries are removed. Blank tag text sends
            // null.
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
        // ifBlank maps an empty or whitespace-only title or body to null after trimming.
        val contentToSend = currentState.content.trim().ifBlank { null }
        
        // 获取可见性设置参数
        val visibilityType = currentState.userStatus
        // Here inactive visibility lists are null, while the update requests send empty lists.
        val visibilityLevels = if (visibilityType == "level") {
            currentState.selectedLevels.toList()
        } else null
        val visibilityUserIds = if (visibilityType == "users") {
            currentState.selectedVisibilityUsers.map { it.id.toLong() }
        } else null
        // Collection ids are sent only when at least one is selected, otherwise null.
        val collectionIds = currentState.selectedCollectionIds
        .takeIf { it.isNotEmpty() }?.toList()
        
        val request = CreatePostRequest(
            title = titleToSend,
            content = contentToSend,
            type = type,
            media = media,
            coverImage = coverImage,
            tags = parsedTags,
            topics = topicIds,
            userStatus = visibilityType,
            visibilityLevels = visibilityLevels,
            visibilityUserIds = visibilityUserIds,
            collectionIds = collectionIds,
            true,
            currentState.allowDownload
        )
        
                // Three outcomes: success sets publishSuccess, an unsuccessful response shows the
                // server message, and a transport failure shows the exception message. All three
                // clear isPublishing.
                val result = apiService.createPost(request)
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
            // A failed request throws, so callers can tell failure from no matching users.
            val result = apiService.getUsersBatch(userIds)
                val response = result.getOrThrow()
                // A successful call with a null body or null data gives an empty list.
                response?.data ?: emptyList()
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        // Clears only the message. Loading and success flags stay as they are.
        _uiState.update {
                    it.copy(error = null)
                    }
    }

    /**
     * 清理资源
     */
    override fun onCleared() {
        // Frame bitmaps are recycled when the ViewModel is destroyed. A custom cover bitmap is not
        // in videoFrames, so it is not recycled here.
        super.onCleared()
        // 释放所有 Bitmap
        _uiState.value.videoFrames.forEach { (_, bitmap) ->
            try {
                // Each recycle is guarded on its own, so one failure is logged and the remaining
                // frames are still released.
                bitmap.recycle()
            } catch (e: Exception) {
                android.util.Log.w("CreatePostViewModel", "释放 Bitmap 失败", e)
            }
        }
        // Releases the shared OSS client after the bitmaps, so no upload path can use it
        // afterwards.
        ossUploadService.release()
    }
}

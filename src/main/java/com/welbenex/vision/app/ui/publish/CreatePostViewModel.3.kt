package com.welbenex.vision.app.ui.publish

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.util.MediaMetadataExtractor
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.io.use

@HiltViewModel
class CreatePostViewModel @Inject constructor(
    private val okHttpClient: OkHttpClient,
    @ApplicationContext private val context: Context
) : ViewModel() {
    
    private val _uiState = MutableStateFlow(CreatePostUiState())
    
    /**
     * 选择视频
     */
    fun selectVideo(uri: Uri) {
        viewModelScope.launch {
            try {
                _uiState.update { it.copy(isProcessingVideo = true, errorMessage = null) }
                
                // 提取视频元数据
                val metadataResult = MediaMetadataExtractor.extractVideoMetadata(context, uri)
                // Each failure path resets isProcessingVideo before returning. Otherwise the
                // loading flag would stay set.
                if (metadataResult.isFailure) {
                    _uiState.update { 
                        it.copy(
                            isProcessingVideo = false,
                            errorMessage = "无法读取视频信息: ${metadataResult.exceptionOrNull()?.message}"
                        )
                    }
                    return@launch
                }
                val videoMetadata = metadataResult.getOrThrow()
                
                // 提取视频帧
                val frameResult = MediaMetadataExtractor.extractVideoFrames(context, uri, 10)
                if (frameResult.isFailure) {
                    _uiState.update { 
                        it.copy(
                            isProcessingVideo = false,
                            errorMessage = "无法提取视频帧: ${frameResult.exceptionOrNull()?.message}"
                        )
                    }
                    return@launch
                }
                val videoFrames = frameResult.getOrThrow()
                
                // 默认选择第一帧作为封面
                val defaultFrame = videoFrames.firstOrNull()
                
                _uiState.update { 
                    it.copy(
                        selectedVideoUri = uri,
                        videoMetadata = videoMetadata,
                        videoFrames = videoFrames,
                        selectedCoverBitmap = defaultFrame?.second, // 默认设置为第一帧的 bitmap
                        selectedCoverTimeMs = defaultFrame?.first ?: 0L, // 默认时间为第一帧的时间（比如 0 秒）
                        isProcessingVideo = false,
                        errorMessage = null
                    ) 
                }
                Log.d("CreatePostViewModel", "视频选择成功: duration=${videoMetadata.duration}s, frameCount=${videoFrames.size}")
                
            } catch (e: Exception) {
                // Any exception from metadata or frame extraction ends here and clears the loading
                // flag.
                Log.e("CreatePostViewModel", "选择视频失败", e)
                _uiState.update { 
                    it.copy(
                        isProcessingVideo = false,
                        errorMessage = "选择视频失败: ${e.message}"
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
        _uiState.update { state ->
            // 找到对应时间的帧 Bitmap
            val targetFrame = state.videoFrames.firstOrNull { it.first == timeMs }
            if (targetFrame != null) {
                state.copy(
                    selectedCoverTimeMs = timeMs,
                    selectedCoverBitmap = targetFrame.second,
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
        viewModelScope.launch {
            try {
                // 加载图片为 Bitmap
                val inputStream = context.contentResolver.openInputStream(uri)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream?.close()
                
                if (bitmap != null) {
                    _uiState.update { 
                        it.copy(
                            selectedCoverBitmap = bitmap,
                            customCoverUri = uri,
                            selectedCoverTimeMs = -1L, // -1 表示使用自定义封面
                            errorMessage = null
                        )
                    }
                    Log.d("CreatePostViewModel", "自定义封面加载成功: ${bitmap.width}x${bitmap.height}")
                } else {
                    _uiState.update { 
                        it.copy(errorMessage = "无法加载图片")
                    }
                    Log.e("CreatePostViewModel", "自定义封面加载失败: bitmap为null")
                }
            } catch (e: Exception) {
                Log.e("CreatePostViewModel", "加载自定义封面失败", e)
                _uiState.update { 
                    it.copy(errorMessage = "加载图片失败: ${e.message}")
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
        // selectedCoverBitmap, or a recycled bitmap would stay in the state.
        _uiState.value.videoFrames.forEach { it.second.recycle() }
        _uiState.update { 
            it.copy(
                selectedVideoUri = null,
                videoMetadata = null,
                videoFrames = emptyList(),
                selectedCoverBitmap = null,
                selectedCoverTimeMs = 0L,
                customCoverUri = null
            )
        }
    }
    
    /**
     * 更新标题
     */
    fun updateTitle(title: String) {
        // Editing the title or the content clears the error message. Editing the tags does not.
        _uiState.update { it.copy(title = title, errorMessage = null) }
    }

    /**
     * 更新内容
     */
    fun updateContent(content: String) {
        _uiState.update { it.copy(content = content, errorMessage = null) }
    }

    /**
     * 更新标签
     */
    fun updateTags(tags: String) {
        _uiState.update { it.copy(tags = tags) }
    }

    /**
     * 从热门标签快捷添加标签
     */
    fun addTagFromHot(tag: Tag) {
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
    private fun saveBitmapToCacheFile(bitmap: Bitmap): File? {
        return try {
            // The millisecond timestamp keeps successive saves from overwriting each other. The
            // file is written as JPEG at quality 90.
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
     * 下载视频到缓存
     */
    private suspend fun downloadVideoToCache(videoUrl: String, postId: Int): File? = withContext(Dispatchers.IO) {
        try {
            // 创建临时文件
            val cacheDir = File(context.cacheDir, "video_migration")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            // The post id plus the current time makes each download a separate file in the
            // video_migration folder.
            val tempFile = File(cacheDir, "video_${postId}_${System.currentTimeMillis()}.mp4")

            val request = Request.Builder()
                .url(videoUrl)
                .get()
                .build()

            // use() closes the response on every path. A non-2xx status throws, and the catch
            // below turns it into null.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Unexpected code $response")

                response.body?.byteStream()?.let { inputStream ->
                    tempFile.outputStream().use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
            }
            tempFile
        } catch (e: Exception) {
            Log.e("CreatePostViewModel", "下载视频失败", e)
            null
        }
    }
}

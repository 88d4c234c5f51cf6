package com.welbenex.vision.app.ui.publish

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.io.use

// The members of this version (video select, cover, frames, text fields, hot-tag shortcut, bitmap cache file)
// now stand in CreatePostViewModel.kt. What is left is its Hilt constructor and the OkHttp download into
// video_migration/, which DownloadVideoToCacheBlock.kt (edit_video_<id>.mp4, the 24-hour cache) replaces.
@HiltViewModel
class CreatePostViewModel @Inject constructor(
    private val okHttpClient: OkHttpClient,
    @ApplicationContext private val context: Context
) : ViewModel() {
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

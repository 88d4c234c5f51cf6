/*
 * Downloads a post's video over HTTP on the IO dispatcher into a temporary file in the app cache
 * directory, then renames it to the final per-post name, so a partial download never sits under
 * that name. Every failure, whether a non-2xx status, a stream error or a failed rename, is logged
 * and becomes null instead of an exception.
 */
package com.welbenex.vision.app.ui.publish

import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ==================== 视频缓存 ====================

/**
 * 下载视频到缓存目录
 * @return 下载后的文件，下载失败返回null
 */
suspend fun CreatePostViewModel.downloadVideoToCache(videoUrl: String, postId: Int): File? {
    return withContext(Dispatchers.IO) {
        try {
            Log.d("CreatePostViewModel", "开始下载视频到缓存: postId=$postId")
            val url = URL(videoUrl)
            val connection = url.openConnection() as HttpURLConnection
            try {
            connection.requestMethod = "GET"
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("User-Agent", "Vision-App/1.0")
            connection.connect()

            val responseCode = connection.responseCode
            // Only 2xx responses count as success, and the redirects enabled above have already
            // been followed by this point.
            if (responseCode !in 200..299) {
                Log.e("CreatePostViewModel", "下载视频失败: HTTP $responseCode")
                return@withContext null
            }

            // This final name must match the one loadCachedVideoFile checks, or cached copies
            // would never be found.
            val cacheFile = File(context.cacheDir, "edit_video_${postId}.mp4")
            val tempFile = File(context.cacheDir, "edit_video_${postId}.mp4.tmp")
            try {
                connection.inputStream.use { input ->
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: Exception) {
                // Removes the partial file before rethrowing, so the outer catch logs the error
                // and returns null.
                tempFile.delete()
                throw e
            }
            // renameTo signals failure by returning false rather than throwing, so that case is
            // handled here.
            if (!tempFile.renameTo(cacheFile)) {
                tempFile.delete()
                Log.e("CreatePostViewModel", "下载视频失败: rename")
                return@withContext null
            }
            cacheFile
            } finally {
                // Runs on every path, including the early null returns, so the connection is
                // always released.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e("CreatePostViewModel", "下载视频失败", e)
            null
        }
    }
}

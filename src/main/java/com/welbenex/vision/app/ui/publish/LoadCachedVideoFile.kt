/*
 * Returns the post's cached video when it was last modified less than 24 hours ago, and otherwise
 * downloads it again through downloadVideoToCache while logging which case applied.
 */
package com.welbenex.vision.app.ui.publish

import android.util.Log

import java.io.File

/**
 * 获取或下载视频文件（磁盘缓存，24小时过期）
 */
suspend fun CreatePostViewModel.loadCachedVideoFile(postId: Int, videoUrl: String): File? {
    val cacheFile = File(context.cacheDir, "edit_video_${postId}.mp4")
    val now = System.currentTimeMillis()

    // The file's age is measured from its last-modified time, which the rename in
    // downloadVideoToCache sets when a download finishes.
    if (cacheFile.exists() && (now - cacheFile.lastModified()) < 86_400_000L) {
        // For example, a file 23 hours old leaves 3,600,000 ms, which is 60 remaining minutes.
        val remainingMinutes = (86_400_000L - (now - cacheFile.lastModified())) / 60_000
        Log.d("CreatePostViewModel", "---------- [编辑页 缓存/下载] ----------")
        Log.d("CreatePostViewModel", "VIDEO: 来自缓存 | postId=$postId | 剩余有效时间=${remainingMinutes}分钟 | path=${cacheFile.absolutePath}")
        Log.d("CreatePostViewModel", "---------- [编辑页 缓存/下载] ----------")
        return cacheFile
    } else if (cacheFile.exists()) {
        Log.d("CreatePostViewModel", "---------- [编辑页 缓存/下载] ----------")
        Log.d("CreatePostViewModel", "VIDEO: 缓存已过期，重新下载 | postId=$postId")
    } else {
        Log.d("CreatePostViewModel", "---------- [编辑页 缓存/下载] ----------")
        Log.d("CreatePostViewModel", "VIDEO: 来自下载（无缓存） | postId=$postId")
    }

    // A stale file is not deleted here, so if this download fails, null is returned and the old
    // file stays on disk.
    val file = downloadVideoToCache(videoUrl, postId)
    if (file != null) {
        Log.d("CreatePostViewModel", "VIDEO: 下载完成 | postId=$postId | path=${file.absolutePath}")
    }
    Log.d("CreatePostViewModel", "---------- [编辑页 缓存/下载] ----------")
    return file
}

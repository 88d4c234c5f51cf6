/*
 * Saves the state's video thumbnail to a cache file and returns its file Uri, or null if no file
 * comes back.
 */
package com.welbenex.vision.app.ui.publish

import android.net.Uri

/**
 * 把视频缩略图保存为缓存文件并转成可上传的 Uri。
 */
private fun CreatePostViewModel.coverUriToUpload(state: CreatePostUiState): Uri? {
    // Callers must set videoThumbnail first, or this throws.
    val bmp = state.videoThumbnail!!
    return saveBitmapToCacheFile(bmp)?.let { Uri.fromFile(it) }
}

/*
 * Uploads images and videos picked by content URI to Alibaba Cloud OSS with STS temporary
 * credentials, and returns MediaItem records that describe the stored objects. initOssClient must
 * run first: it stores the credentials and builds the shared client that every upload reads, and
 * release clears both. Images are decoded, scaled so the longer side is at most 1920 px and
 * re-encoded as JPEG into a cache file; videos are copied into a cache file unchanged. Each upload
 * puts its temp file under the credentials' dir prefix with a random UUID name, deletes the file,
 * then builds a public URL from the CDN domain or from the bucket and endpoint. The batch methods
 * upload one item at a time and stop at the first failure.
 */
package com.welbenex.vision.app.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.data.model.StsCredentials
import com.welbenex.vision.app.util.MediaMetadataExtractor
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * OSS 上传服务
 * 负责图片压缩和文件上传
 */
class OssUploadService(private val context: Context) {
    
    companion object {
        private const val TAG = "OssUploadService"
    }
    
    /**
     * Null until initOssClient runs and again after release; while null, every upload returns a
     * failure Result without contacting storage.
     */
    private var ossClient: OSS? = null
    /**
     * Supplies the bucket, dir prefix, endpoint and CDN domain that the upload methods use to
     * build object keys and public URLs.
     */
    private var stsCredentials: StsCredentials? = null
    
    /**
     * 初始化 OSS 客户端
     */
    fun initOssClient(credentials: StsCredentials) {
        // Calling this again replaces both the stored credentials and the client, so later uploads
        // use the new bucket and prefix.
        this.stsCredentials = credentials
        
        // 以 STS 临时凭证提供访问令牌
        val credentialProvider = object : OSSFederationCredentialProvider() {
            // The token is always built from the credentials captured here, so new credentials
            // after expiration need another initOssClient call.
            override fun getFederationToken(): OSSFederationToken {
                return OSSFederationToken(
                    credentials.accessKeyId,
                    credentials.accessKeySecret,
                    credentials.securityToken,
                    credentials.expiration
                )
            }
        }
        
        // Timeouts are in milliseconds (30 * 1000 = 30000 ms). The SDK retries a failed request up
        // to 2 times and runs at most 5 requests at once.
        val conf = ClientConfiguration().apply {
            connectionTimeout = 30 * 1000 // 30秒
            socketTimeout = 30 * 1000 // 30秒
            maxConcurrentRequest = 5
            maxErrorRetry = 2
        }
        
        // The credentials' endpoint is a bare host, so the scheme is added here. The same host
        // also builds the fallback public URLs.
        val endpoint = "https://${credentials.endpoint}"
        ossClient = OSSClient(context.applicationContext, endpoint, credentialProvider, conf)
    }
    
    /**
     * 上传图片（带压缩）
     * @param uri 图片 URI
     * @param onProgress 进度回调 (0.0-1.0)
     * @return 上传结果，包含媒体信息
     */
    suspend fun uploadImage(
        uri: Uri,
        onProgress: ((Float) -> Unit)? = null
    ): Result<MediaItem> = withContext(Dispatchers.IO) {
        try {
            // Both checks return a failure Result instead of throwing. They pass only between
            // initOssClient and release.
            val credentials = stsCredentials ?: return@withContext Result.failure(
                Exception("OSS客户端未初始化")
            )
            
            val client = ossClient ?: return@withContext Result.failure(
                Exception("OSS客户端未初始化")
            )
            
            // 读取 MIME 类型并打开图片 InputStream
            val mimeType = context.contentResolver.getType(uri)
            
            // openInputStream can return null for a URI the resolver cannot serve, and that case
            // becomes a failure Result.
            val inputStream = context.contentResolver.openInputStream(uri)
                ?: return@withContext Result.failure(Exception("无法读取图片"))
            
            // 解码图片
            val originalBitmap = BitmapFactory.decodeStream(inputStream)
            // decodeStream returns null for data it cannot decode. The !! on the next step then
            // throws, and the outer catch turns that into a failure Result.
            inputStream.close()
            
            // 压缩图片
            val compressed = compressImage(originalBitmap!!, uri)
            
            // 获取压缩后的文件大小
            val fileSize = compressed.file.length()
            
            // 生成 OSS 对象名称
            val fileName = "${UUID.randomUUID()}.jpg"
            // The dir prefix is joined as is, with no separator added. For example, dir "img/"
            // gives "img/<uuid>.jpg", so a folder-style prefix must end with its own slash.
            val objectKey = "${credentials.dir}$fileName"
            
            // 上传到 OSS
            val put = PutObjectRequest(credentials.bucket, objectKey, compressed.file.absolutePath)
            // Progress is the byte fraction sent so far. For example, 512 of 2048 bytes gives
            // 0.25. The callback runs during the upload, not on the main thread.
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                onProgress?.invoke(currentSize.toFloat() / totalSize.toFloat())
            }
            
            // The temp file is deleted once the upload is over, whether it succeeded, failed or threw.
            val result = try {
                // putObject blocks this IO thread until the upload finishes. If it throws, the
                // finally below deletes the file first, and the exception then reaches the outer
                // catch.
                client.putObject(put)
            } finally {
                compressed.file.delete()
            }
            
            // Only status 200 counts as success.
            if (result.statusCode == 200) {
                // 构造 CDN URL（优先使用 CDN，否则使用 OSS URL）
                val mediaUrl = if (credentials.cdnDomain.isNullOrEmpty()) {
                    "https://${credentials.bucket}.${credentials.endpoint}/$objectKey"
                } else {
                    "${credentials.cdnDomain}/$objectKey"
                }
                
                // Width, height and size describe the scaled JPEG that was uploaded. mimeType
                // comes from the resolver for the source URI and falls back to image/jpeg only
                // when that lookup returned null.
                val mediaItem = MediaItem(
                    type = "image",
                    url = mediaUrl,
                    width = compressed.width,
                    height = compressed.height,
                    size = fileSize,
                    mimeType = mimeType ?: "image/jpeg",
                    duration = null
                )
                
                Result.success(mediaItem)
            } else {
                // Any status other than 200 becomes a failure whose message carries the status
                // code.
                Result.failure(Exception("上传失败: ${result.statusCode}"))
            }
            
        } catch (e: Exception) {
            // Every exception from the steps above, including decoding and compression, is logged
            // and returned as a failure, so callers get a Result rather than a thrown error.
            Log.e(TAG, "上传图片失败", e)
            Result.failure(e)
        }
    }
    
    /**
     * 上传视频
     * @param uri 视频 URI
     * @param thumbnail 视频缩略图（可选）
     * @param onProgress 进度回调 (0.0-1.0)
     * @return 上传结果，包含媒体信息
     */
    suspend fun uploadVideo(
        uri: Uri,
        thumbnail: android.graphics.Bitmap? = null,
        onProgress: ((Float) -> Unit)? = null
    ): Result<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val credentials = stsCredentials 
                ?: return@withContext Result.failure(Exception("OSS客户端未初始化"))
            
            val client = ossClient 
                ?: return@withContext Result.failure(Exception("OSS客户端未初始化"))
            
            // 1. 提取视频元数据
            val videoMetadataResult = MediaMetadataExtractor.extractVideoMetadata(context, uri)
            // A metadata failure ends the upload before any copying, and its error is returned
            // unchanged.
            val videoMetadata = videoMetadataResult.getOrElse {
                return@withContext Result.failure(it)
            }
            
            // 2. 读取视频文件
            val inputStream = context.contentResolver.openInputStream(uri)
                ?: return@withContext Result.failure(Exception("无法读取视频文件"))
            
            // 3. 创建临时文件
            val tempFile = File(context.cacheDir, "upload_video_${System.currentTimeMillis()}.mp4")
            // The whole video is copied into the cache because the put request below is built from
            // a file path. If the copy fails, the stream is closed and the partial file removed
            // before the error is rethrown to the outer catch.
            try {
                tempFile.outputStream().use { output ->
                    inputStream.copyTo(output)
                }
            } catch (e: Exception) {
                inputStream.close()
                tempFile.delete()
                throw e
            }
            inputStream.close()
            
            // 4. 生成 OSS 对象名称
            val fileExtension = when {
                // The checks are substring matches on the MIME type, tried in order. For example,
                // "video/mp4" gives mp4, while "video/x-msvideo" and a null type both fall to mp4.
                // Only the object key uses this extension; the temp file is always named .mp4.
                videoMetadata.mimeType?.contains("mp4") == true -> "mp4"
                videoMetadata.mimeType?.contains("mov") == true -> "mov"
                videoMetadata.mimeType?.contains("avi") == true -> "avi"
                else -> "mp4"
            }
            val fileName = "${UUID.randomUUID()}.$fileExtension"
            val objectKey = "${credentials.dir}$fileName"
            
            // 5. 上传视频到 OSS
            val put = com.alibaba.sdk.android.oss.model.PutObjectRequest(
                credentials.bucket, 
                objectKey, 
                tempFile.absolutePath
            )
            // Uses the same byte-fraction progress as uploadImage.
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                onProgress?.invoke(currentSize.toFloat() / totalSize.toFloat())
            }
            
            // The temp file is removed once the upload is over, whether it succeeded, failed or threw.
            val result = try {
                client.putObject(put)
            } finally {
                tempFile.delete()
            }
            
            // The early return is reached after the finally above, so the temp file is already
            // gone.
            if (result.statusCode != 200) {
                return@withContext Result.failure(Exception("上传失败: ${result.statusCode}"))
            }
            
            // 6. 构造视频 URL
            val videoUrl = if (credentials.cdnDomain.isNullOrEmpty()) {
                "https://${credentials.bucket}.${credentials.endpoint}/$objectKey"
            } else {
                "${credentials.cdnDomain}/$objectKey"
            }
            
            // 7. 上传缩略图（如果提供）
            var thumbnailUrl: String? = null
            // The thumbnail is best effort. The video is already stored by this point, so a failed
            // Result or an exception only logs a warning and leaves thumbnailUrl null.
            if (thumbnail != null) {
                try {
                    val thumbnailResult = uploadThumbnail(thumbnail, credentials)
                    thumbnailUrl = thumbnailResult.getOrElse { 
                        Log.w(TAG, "缩略图上传失败，将不包含缩略图", it)
                        null 
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "缩略图上传异常，将不包含缩略图", e)
                }
            }
            
            // 8. 构建 MediaItem
            val mediaItem = MediaItem(
                type = "video",
                url = videoUrl,
                width = videoMetadata.width,
                height = videoMetadata.height,
                size = videoMetadata.fileSize,
                mimeType = videoMetadata.mimeType,
                thumbnailUrl = thumbnailUrl,
                duration = videoMetadata.duration
            )
            
            // Size and dimensions come from the extracted metadata, not from the copied temp file.
            Result.success(mediaItem)
            
        } catch (e: Exception) {
            Log.e(TAG, "上传视频失败", e)
            Result.failure(e)
        }
    }
    
    /**
     * 批量上传图片
     * @param uris 图片 URI 列表
     * @param onProgress 进度回调 (当前索引, 总数, 当前进度)
     * @return 上传结果列表
     */
    suspend fun uploadImages(
        uris: List<Uri>,
        onProgress: ((Int, Int, Float) -> Unit)? = null
    ): Result<List<MediaItem>> = withContext(Dispatchers.IO) {
        try {
            // Items are collected in the same order as uris. An empty list returns success with an
            // empty list.
            val results = mutableListOf<MediaItem>()
            
            for (index in uris.indices) {
                val uri = uris[index]
                // Uploads run one after another. The index passed to onProgress is 0-based, so the
                // second of three images at halfway reports (1, 3, 0.5).
                val result = uploadImage(uri) { progress ->
                    onProgress?.invoke(index, uris.size, progress)
                }
                
                result.onSuccess { mediaItem ->
                    results.add(mediaItem)
                }.onFailure { error ->
                    return@withContext Result.failure(
                        Exception("第${index + 1}张图片上传失败: ${error.message}")
                    )
                }
            }
            
            Result.success(results)
            
        } catch (e: Exception) {
            Log.e(TAG, "批量上传图片失败", e)
            Result.failure(e)
        }
    }
    
    /**
     * 批量上传视频
     * @param uris 视频 URI 列表
     * @param onProgress 进度回调 (当前索引, 总数, 当前进度)
     * @return 上传结果列表
     */
    suspend fun uploadVideos(
        uris: List<Uri>,
        onProgress: ((Int, Int, Float) -> Unit)? = null
    ): Result<List<MediaItem>> = withContext(Dispatchers.IO) {
        try {
            val results = mutableListOf<MediaItem>()
            
            for (index in uris.indices) {
                val uri = uris[index]
                // No thumbnail is passed, so each video's thumbnailUrl stays null.
                val result = uploadVideo(uri, null) { progress ->
                    onProgress?.invoke(index, uris.size, progress)
                }
                
                result.onSuccess { mediaItem ->
                    results.add(mediaItem)
                }.onFailure { error ->
                    return@withContext Result.failure(
                        Exception("第${index + 1}个视频上传失败: ${error.message}")
                    )
                }
            }
            
            Result.success(results)
            
        } catch (e: Exception) {
            Log.e(TAG, "批量上传视频失败", e)
            Result.failure(e)
        }
    }
    
    /**
     * 上传视频缩略图（内部方法）
     * @param thumbnail 缩略图 Bitmap
     * @param credentials OSS 凭证
     * @return 缩略图 URL
     */
    private suspend fun uploadThumbnail(
        thumbnail: android.graphics.Bitmap,
        credentials: StsCredentials
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // The caller's credentials are used instead of the field, so the thumbnail key and URL
            // match the video they belong to.
            val client = ossClient ?: return@withContext Result.failure(
                Exception("OSS客户端未初始化")
            )
            
            // 压缩缩略图
            val compressed = compressThumbnail(thumbnail)
            
            // 生成 OSS 对象名称
            val fileName = "${UUID.randomUUID()}_thumb.jpg"
            val objectKey = "${credentials.dir}$fileName"
            
            // 上传到 OSS
            val put = com.alibaba.sdk.android.oss.model.PutObjectRequest(
                credentials.bucket, 
                objectKey, 
                compressed.file.absolutePath
            )
            // The temp file is deleted before the status check, so it is removed whether the
            // upload succeeded, failed or threw.
            val result = try {
                client.putObject(put)
            } finally {
                compressed.file.delete()
            }
            
            if (result.statusCode == 200) {
                val thumbnailUrl = if (credentials.cdnDomain.isNullOrEmpty()) {
                    "https://${credentials.bucket}.${credentials.endpoint}/$objectKey"
                } else {
                    "${credentials.cdnDomain}/$objectKey"
                }
                Result.success(thumbnailUrl)
            } else {
                Result.failure(Exception("缩略图上传失败: ${result.statusCode}"))
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "上传缩略图失败", e)
            Result.failure(e)
        }
    }
    
    /**
     * 压缩缩略图
     */
    private fun compressThumbnail(bitmap: android.graphics.Bitmap): CompressResult {
        // Caps the longer side at 800 px and truncates with toInt. For example, 1920x1080 gives
        // ratio 800/1920 ≈ 0.4167, which yields 800x450.
        val maxDimension = 800
        var targetWidth = bitmap.width
        var targetHeight = bitmap.height
        if (targetWidth > maxDimension || targetHeight > maxDimension) {
            val ratio = maxDimension.toFloat() / maxOf(targetWidth, targetHeight)
            targetWidth = (targetWidth * ratio).toInt()
            targetHeight = (targetHeight * ratio).toInt()
        }
        
        // createScaledBitmap can return the input itself when the size is unchanged. The identity
        // check below therefore recycles only a new copy and never the caller's bitmap.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
        
        val tempFile = File(context.cacheDir, "thumbnail_${System.currentTimeMillis()}.jpg")
        // Written as JPEG at quality 80, lower than the 85 used for full images.
        FileOutputStream(tempFile).use { out ->
            scaledBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out)
        }
        
        if (scaledBitmap != bitmap) {
            scaledBitmap.recycle()
        }
        
        return CompressResult(
            file = tempFile,
            width = targetWidth,
            height = targetHeight
        )
    }
    
    /**
     * 压缩图片
     * @param bitmap 原始 Bitmap
     * @param uri 图片 URI
     * @return 压缩结果
     */
    private fun compressImage(bitmap: android.graphics.Bitmap, uri: Uri): CompressResult {
        // 计算压缩比例
        val maxDimension = 1920
        var targetWidth = bitmap.width
        var targetHeight = bitmap.height
        if (targetWidth > maxDimension || targetHeight > maxDimension) {
            // For example, 4000x3000 gives ratio 1920/4000 = 0.48, which yields 1920x1440. Images
            // already within 1920 px keep their size but are still re-encoded as JPEG at quality
            // 85.
            val ratio = maxDimension.toFloat() / maxOf(targetWidth, targetHeight)
            targetWidth = (targetWidth * ratio).toInt()
            targetHeight = (targetHeight * ratio).toInt()
        }
        
        // 缩放图片
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
        
        // 保存到临时文件
        val tempFile = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
        FileOutputStream(tempFile).use { out ->
            scaledBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out)
        }
        
        // 回收 Bitmap
        if (scaledBitmap != bitmap) {
            // Only the scaled copy is recycled here.
            scaledBitmap.recycle()
        }
        
        // The returned width and height are the scaled dimensions, and uploadImage reports them in
        // its MediaItem.
        return CompressResult(
            file = tempFile,
            width = targetWidth,
            height = targetHeight
        )
    }
    
    /**
     * 释放资源
     */
    fun release() {
        // Only the references are cleared. After this, every upload returns a not-initialized
        // failure until initOssClient runs again.
        ossClient = null
        stsCredentials = null
    }
    
    /**
     * 压缩结果
     */
    private data class CompressResult(
        val file: File,
        val width: Int,
        val height: Int
    )
}

/*
 * Reads file size, MIME type, pixel dimensions and duration for images and videos, and grabs video
 * frames as Bitmaps, with all work moved onto the IO dispatcher. Each public suspend function
 * wraps its outcome in a Result, turning caught exceptions and unusable output into failures
 * instead of throwing them to the caller. The Uri-based metadata functions first ask
 * getFileMetadata for size and MIME type, then read dimensions either by decoding the image or
 * through a MediaMetadataRetriever. Every function that creates a retriever releases it in a
 * finally block, so early returns and failures also free it.
 */
package com.welbenex.vision.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 媒体元数据提取工具类
 * 用于提取图片和视频的宽度、高度、时长、文件大小等元数据
 */
object MediaMetadataExtractor {
    private const val TAG = "MediaMetadataExtractor"

    /**
     * 媒体元数据数据类
     */
    data class MediaMetadata(
        val width: Int?,
        val height: Int?,
        val fileSize: Long?,
        val mimeType: String?,
        val duration: Int? = null // 视频时长（秒）
    )

    /**
     * 从 Uri 获取文件大小和 MIME 类型
     */
    private fun getFileMetadata(context: Context, uri: Uri): Pair<Long?, String?> {
        /**
         * Both values start null and stay null if the query or the type lookup fails, so callers
         * get a partial result instead of an error.
         */
        var fileSize: Long? = null
        var mimeType: String? = null

        try {
            // 使用 ContentResolver 查询文件大小
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                // Size is read only when the cursor has a row and the provider exposes the SIZE
                // column; getColumnIndex returns -1 when the column is absent.
                if (cursor.moveToFirst() && sizeIndex >= 0) {
                    fileSize = cursor.getLong(sizeIndex)
                }
            }

            // 获取 MIME 类型
            mimeType = context.contentResolver.getType(uri)
        } catch (e: Exception) {
            Log.e(TAG, "获取文件元数据失败", e)
        }

        /**
         * Exceptions are logged and swallowed here, so this never fails; any of the two values may
         * simply be null.
         */
        return Pair(fileSize, mimeType)
    }

    /**
     * 从图片 Uri 提取元数据（宽度、高度、文件大小、MIME 类型）
     */
    suspend fun extractImageMetadata(context: Context, uri: Uri): Result<MediaMetadata> = withContext(Dispatchers.IO) {
        // Only an unopenable stream, an undecodable image or a thrown exception becomes a failure;
        // a null size or MIME type is still a success.
        try {
            val (fileSize, mimeType) = getFileMetadata(context, uri)

            // 解码图片以读取尺寸
            val inputStream = context.contentResolver.openInputStream(uri)
                ?: return@withContext Result.failure(Exception("无法打开图片文件"))

            // The full bitmap is decoded just to read its width and height, and it is recycled
            // right after, so the returned metadata holds no pixel data.
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()

            if (bitmap == null) {
                return@withContext Result.failure(Exception("无法解码图片"))
            }

            val width = bitmap.width
            val height = bitmap.height
            bitmap.recycle()

            val metadata = MediaMetadata(
                width = width,
                height = height,
                fileSize = fileSize,
                mimeType = mimeType
            )

            Log.d(TAG, "图片元数据提取成功: width=$width, height=$height, size=$fileSize, mime=$mimeType")
            Result.success(metadata)
        } catch (e: Exception) {
            Log.e(TAG, "提取图片元数据失败", e)
            Result.failure(e)
        }
    }

    /**
     * 从视频 Uri 提取元数据（宽度、高度、时长、文件大小、MIME 类型）
     */
    suspend fun extractVideoMetadata(context: Context, uri: Uri): Result<MediaMetadata> = withContext(Dispatchers.IO) {
        // Created outside try so the finally block can release it on every exit path.
        val retriever = MediaMetadataRetriever()
        try {
            // Size and MIME type come from the content resolver before the retriever is touched,
            // so they are filled in even though dimensions come from a different source.
            val (fileSize, mimeType) = getFileMetadata(context, uri)

            // 设置数据源并提取元数据
            retriever.setDataSource(context, uri)

            // MediaMetadataRetriever 提供了宽度和高度
            // 使用 METADATA_KEY_VIDEO_WIDTH 和 METADATA_KEY_VIDEO_HEIGHT
            // 常量值：METADATA_KEY_VIDEO_WIDTH = 18, METADATA_KEY_VIDEO_HEIGHT = 19
            val width = retriever.extractMetadata(18)?.toIntOrNull()
            // Each key may be absent or non-numeric, in which case the field is null rather than
            // the call failing.
            val height = retriever.extractMetadata(19)?.toIntOrNull()
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            // Integer division truncates, so 10500 ms becomes 10 seconds and any duration under
            // 1000 ms becomes 0.
            val duration = durationMs?.let { (it / 1000).toInt() } // 转换为秒

            val metadata = MediaMetadata(
                width = width,
                height = height,
                fileSize = fileSize,
                mimeType = mimeType,
                duration = duration
            )

            Log.d(
                TAG,
                "视频元数据提取成功: width=$width, height=$height, duration=${duration}s, size=$fileSize, mime=$mimeType"
            )

            Result.success(metadata)
        } catch (e: Exception) {
            Log.e(TAG, "提取视频元数据失败", e)
            Result.failure(e)
        } finally {
            // Release errors are logged and swallowed so they cannot replace the Result already
            // produced in try or catch.
            try {
                retriever.release()
            } catch (e: Exception) {
                Log.e(TAG, "释放 MediaMetadataRetriever 失败", e)
            }
        }
    }

    /**
     * 从视频文件路径提取元数据
     */
    suspend fun extractVideoMetadataFromPath(filePath: String): Result<MediaMetadata> = withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)

            val width = retriever.extractMetadata(18)?.toIntOrNull()
            val height = retriever.extractMetadata(19)?.toIntOrNull()
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            val duration = durationMs?.let { (it / 1000).toInt() }

            // No content resolver is used for a path, so fileSize stays null and the MIME type is
            // a fixed string rather than read from the file.
            val metadata = MediaMetadata(
                width = width,
                height = height,
                fileSize = null,
                mimeType = "video/mp4",
                duration = duration
            )

            Result.success(metadata)
        } catch (e: Exception) {
            Log.e(TAG, "从路径提取视频元数据失败", e)
            Result.failure(e)
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                Log.e(TAG, "释放 MediaMetadataRetriever 失败", e)
            }
        }
    }

    /**
     * 从视频 Uri 提取单帧图片
     * @param context Context
     * @param uri 视频 Uri
     * @param timeMs 提取帧的时间点（毫秒），默认为 0（第一帧）
     * @return 提取到的 Bitmap
     */
    suspend fun extractVideoFrame(context: Context, uri: Uri, timeMs: Long = 0): Result<Bitmap> = withContext(Dispatchers.IO) {
        // The requested time in milliseconds is multiplied by 1000 because getFrameAtTime expects
        // microseconds; with OPTION_CLOSEST_SYNC the returned frame may come from a nearby time,
        // not exactly timeMs.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)

            // 使用 getFrameAtTime 获取指定时间的帧（单位：微秒）
            // 使用 OPTION_CLOSEST_SYNC 选项获取关键帧
            val bitmap = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)

            // A null frame is reported as a failure; on success the Bitmap is handed to the caller
            // without being recycled here.
            if (bitmap != null) {
                Log.d(TAG, "视频帧提取成功: timeMs=$timeMs, width=${bitmap.width}, height=${bitmap.height}")
                Result.success(bitmap)
            } else {
                Result.failure(Exception("无法提取视频帧"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "提取视频帧失败", e)
            Result.failure(e)
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                Log.e(TAG, "释放 MediaMetadataRetriever 失败", e)
            }
        }
    }

    /**
     * 从视频 Uri 批量提取多个帧
     * @param context Context
     * @param uri 视频 Uri
     * @param frameCount 要提取的帧数
     * @return Pair<时间点（毫秒）, Bitmap> 的列表
     */
    suspend fun extractVideoFrames(
        context: Context,
        uri: Uri,
        frameCount: Int = 10
    ): Result<List<Pair<Long, Bitmap>>> = withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)

            // A missing or unparsable duration defaults to 0, and any non-positive duration fails
            // before a single frame is requested.
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
            if (durationMs <= 0) {
                return@withContext Result.failure(Exception("无法获取视频时长"))
            }

            val frames = mutableListOf<Pair<Long, Bitmap>>()

            // 计算每一帧的时间间隔，不取开头和结尾
            val interval = durationMs / (frameCount + 1)

            // 提取指定数量的帧
            for (i in 1..frameCount) {
                // Times are spaced evenly and neither end is sampled: for 11000 ms and frameCount
                // 10 the interval is 1000, so frames are requested at 1000, 2000 and up to 10000
                // ms. With frameCount 0 the loop does not run and the call ends in the failure
                // below.
                val timeMs = interval * i

                // An exception at one time point is logged and skipped so the remaining frames are
                // still tried; null frames are also skipped, so the list can be shorter than
                // frameCount.
                try {
                    val bitmap = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    if (bitmap != null) {
                        frames.add(Pair(timeMs, bitmap))
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "提取第 $i 帧失败: timeMs=$timeMs", e)
                    // 继续提取下一帧
                }
            }

            // Success needs at least one frame; each entry pairs the requested time, not the
            // frame's own timestamp, with its Bitmap.
            if (frames.isNotEmpty()) {
                Log.d(TAG, "视频帧批量提取成功: 成功提取 ${frames.size}/$frameCount 帧")
                Result.success(frames)
            } else {
                Result.failure(Exception("无法提取任何视频帧"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "批量提取视频帧失败", e)
            Result.failure(e)
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                Log.e(TAG, "释放 MediaMetadataRetriever 失败", e)
            }
        }
    }

    /**
     * 从视频文件路径批量提取多个帧
     * @param filePath 视频文件路径
     * @param frameCount 要提取的帧数
     * @return Pair<时间点（毫秒）, Bitmap> 的列表
     */
    suspend fun extractVideoFramesFromPath(
        filePath: String,
        frameCount: Int = 10
    ): Result<List<Pair<Long, Bitmap>>> = withContext(Dispatchers.IO) {
        // Follows the same duration check, sampling and partial-result rules as
        // extractVideoFrames, but reads the video from a file path.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)

            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
            if (durationMs <= 0) {
                return@withContext Result.failure(Exception("无法获取视频时长"))
            }

            val frames = mutableListOf<Pair<Long, Bitmap>>()

            // 计算每一帧的时间间隔
            val interval = durationMs / (frameCount + 1)

            // 提取指定数量的帧
            for (i in 1..frameCount) {
                val timeMs = interval * i

                try {
                    val bitmap = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    if (bitmap != null) {
                        frames.add(Pair(timeMs, bitmap))
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "提取第 $i 帧失败: timeMs=$timeMs", e)
                }
            }

            if (frames.isNotEmpty()) {
                Result.success(frames)
            } else {
                Result.failure(Exception("无法提取任何视频帧"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "从路径批量提取视频帧失败", e)
            Result.failure(e)
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                Log.e(TAG, "释放 MediaMetadataRetriever 失败", e)
            }
        }
    }
}

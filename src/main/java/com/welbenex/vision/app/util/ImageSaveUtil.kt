/*
 * Saves an image into the shared Pictures collection as a JPEG and reports the new content Uri, or
 * the failure, as a Result. Both public entry points switch to Dispatchers.IO and wrap all work in
 * runCatching, so exceptions become Result.failure instead of escaping. The URL path first obtains
 * a Bitmap, then uses the same write routine as the Bitmap path.
 */
package com.welbenex.vision.app.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将网络图片或 Bitmap 写入系统相册（Pictures），
 * 优先复用 Coil 的加载结果，失败再回退 URLConnection 直接下载。
 */
object ImageSaveUtil {

    suspend fun saveImageToGallery(context: Context, imageUrl: String): Result<Uri> =
        withContext(Dispatchers.IO) {
            runCatching {
                val bitmap = loadBitmapFromCoilOrNetwork(context, imageUrl)
                    ?: throw IOException("无法加载图片")
                saveBitmapToGalleryInternal(context, bitmap)
            }
        }

    suspend fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Result<Uri> =
        withContext(Dispatchers.IO) {
            runCatching { saveBitmapToGalleryInternal(context, bitmap) }
        }

    /**
     * Any result other than a SuccessResult with a drawable falls through to downloadBitmap, which
     * may still return null.
     */
    private suspend fun loadBitmapFromCoilOrNetwork(context: Context, imageUrl: String): Bitmap? {
        val request = ImageRequest.Builder(context).data(imageUrl).build()
        val result = Coil.imageLoader(context).execute(request)
        // 优先复用 Coil 结果（含 memory/disk 命中）
        val decoded = (result as? SuccessResult)?.drawable?.toBitmap()
        return decoded ?: downloadBitmap(imageUrl)
    }

    private fun saveBitmapToGalleryInternal(context: Context, bitmap: Bitmap): Uri {
        // The name comes from the current time in milliseconds, so a time value of 12345 gives
        // vision_12345.jpg; Locale.US keeps the digits ASCII.
        val filename = String.format(Locale.US, FALLBACK_DISPLAY_NAME, System.currentTimeMillis())
        val resolver = context.contentResolver
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, filename)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH is only set from Android 10 (Q), so older releases insert the entry
            // without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }

        val uri = resolver.insert(collection, values) ?: throw IOException("无法创建相册条目")
        var out: OutputStream? = null
        try {
            out = resolver.openOutputStream(uri) ?: throw IOException("无法打开输出流")
            // compress returns false instead of throwing when encoding fails, so that case is
            // turned into an exception to reach the cleanup below.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw IOException("写入图片失败")
            }
        } catch (e: Exception) {
            // 写入失败时删除已创建的相册条目
            resolver.delete(uri, null, null)
            // Rethrown after deleting the entry so runCatching in the caller reports the failure;
            // the stream is still closed in finally.
            throw e
        } finally {
            out?.close()
        }
        return uri
    }

    private fun downloadBitmap(imageUrl: String): Bitmap? {
        val connection = URL(imageUrl).openConnection().apply {
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
            doInput = true
            connect()
        }
        // decodeStream gives null for data it cannot decode, and saveImageToGallery turns that
        // null into an IOException.
        return connection.inputStream.use { BitmapFactory.decodeStream(it) }
    }

    private const val JPEG_QUALITY = 95
    private const val CONNECT_TIMEOUT_MS = 15_000
    private const val READ_TIMEOUT_MS = 15_000
    private const val FALLBACK_DISPLAY_NAME = "vision_%d.jpg"
}

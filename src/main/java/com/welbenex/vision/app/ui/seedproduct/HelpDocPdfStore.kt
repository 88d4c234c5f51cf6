/*
 * Keeps no state: every path comes only from the filesDir passed in, so each call on the same
 * directory finds the same cached file. A download or copy failure propagates as an exception. The
 * target is not replaced unless a full, non-empty download has been written.
 */
package com.welbenex.vision.app.ui.seedproduct

import java.io.File
import java.io.FileOutputStream

/**
 * 帮助文档PDF的本地缓存读写：
 * - 本地路径：filesDir/docs/[FILE_NAME]
 *
 * 逻辑：
 * 1) 优先使用本地缓存（文件存在且非空）
 * 2) 本地不存在则下载到 *.tmp，再替换正式文件
 * 3) 每次下载都加 t=时间戳，避免取到缓存的旧文件
 */
object HelpDocPdfStore {

    const val FILE_NAME: String = "grass_promo_helper.pdf"

    /** 内部用的子目录名 */
    private const val DOCS_DIR_NAME = "docs"

    /**
     * 按照 FILE_NAME 在 filesDir/docs/ 下面组路径。
     */
    fun localFile(filesDir: File): File {
        val dir = File(filesDir, DOCS_DIR_NAME)
        return File(dir, FILE_NAME)
    }

    fun downloadUrl(
        baseUrl: String = "https://cdn.example/docs/grass_promo_helper.pdf",
        timestampMs: Long = System.currentTimeMillis(),
    ): String {
        // Adds the timestamp as another query parameter when the URL already has one: base?x=1
        // becomes base?x=1&t=5, while base becomes base?t=5.
        val separator = if (baseUrl.contains("?")) "&" else "?"
        return "$baseUrl${separator}t=$timestampMs"
    }

    /**
     * 给一个 filesDir，去 filesDir/docs/ 里找文件，没有则下载。
     */
    @Throws(Exception::class)
    fun resolveLocalPdf(
        filesDir: File,
        downloader: HelpDocDownloader = OkHttpHelpDocDownloader(),
        baseUrl: String = "https://cdn.example/docs/grass_promo_helper.pdf",
        timestampMs: Long = System.currentTimeMillis(),
    ): File {
        // 本地正式路径
        val target = localFile(filesDir)
        // 已经有了就直接返回
        if (target.exists() && target.length() > 0L) return target

        val parent = target.parentFile ?: throw Exception("Invalid docs directory")
        if (!parent.exists() && !parent.mkdirs()) {
            throw Exception("Failed to create docs directory")
        }

        // 下载到临时文件
        val tmp = File(parent, "$FILE_NAME.tmp")
        // Clears a partial download left by an earlier failed attempt before writing again.
        if (tmp.exists()) tmp.delete()

        // Both streams are closed even if the copy throws; a partial .tmp left behind is deleted
        // by the next call.
        downloader.download(downloadUrl(baseUrl, timestampMs)).use { input ->
            FileOutputStream(tmp).use { output ->
                input.copyTo(output)
            }
        }

        // An empty download is discarded and reported instead of becoming the target.
        if (tmp.length() <= 0L) {
            tmp.delete()
            throw Exception("Downloaded PDF is empty")
        }

        // Because of the early return above, only a zero-length target can still exist here; it is
        // removed before the move.
        if (target.exists()) target.delete()
        if (!tmp.renameTo(target)) {
            // rename 失败时改为复制
            tmp.copyTo(target, overwrite = true)
            // Removes the temporary file after copying so it does not stay beside the target.
            tmp.delete()
        }

        return target
    }
}

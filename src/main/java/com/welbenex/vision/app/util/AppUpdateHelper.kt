/*
 * Downloads an APK with the shared ApiClient HTTP client on the IO dispatcher and writes it to
 * update.apk in the app cache directory. It then switches to the main thread and opens the system
 * package installer through a FileProvider URI. A blank URL fails before any request is made.
 * Every other exception, including a non-success status or a missing body, is returned as
 * Result.failure.
 */
package com.welbenex.vision.app.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.welbenex.vision.app.network.ApiClient
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * APP 更新下载和安装工具
 * EN: App update download and install utility
 */
suspend fun downloadAndInstallApk(
    context: Context,
    apkUrl: String
): Result<Unit> = withContext(Dispatchers.IO) {
    if (apkUrl.isBlank()) return@withContext Result.failure(IllegalArgumentException("apkUrl is blank"))
    runCatching {
        val request = Request.Builder().url(apkUrl).get().build()
        // execute() blocks until the response arrives, which is why the whole function runs on
        // Dispatchers.IO.
        val response = ApiClient.client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw Exception("Download failed: ${response.code}")
        }

        val body = response.body ?: throw Exception("Response body is null")

        // The file name is fixed, so each download overwrites the previous one.
        val apkFile = File(context.cacheDir, "update.apk")
        body.byteStream().use { input ->
            FileOutputStream(apkFile).use { fileOut ->
                input.copyTo(fileOut)
            }
        }

        withContext(Dispatchers.Main) {
            val apkUri = FileProvider.getUriForFile(
                context,
                "com.welbenex.vision.app.fileprovider",
                apkFile
            )

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI; NEW_TASK is needed
                // because the context may not be an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }
    }
}

package com.welbenex.vision.app.ui.seedproduct

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.InputStream

/**
 * 用 OkHttp 下载帮助文档；非 2xx 视为失败。返回的流由调用方关闭。
 */
class OkHttpHelpDocDownloader(
    private val client: OkHttpClient = OkHttpClient(),
) : HelpDocDownloader {
    /**
     * A blocking OkHttp download that returns the raw body stream; closing that stream releases
     * the response and is the caller's job.
     */
    @Throws(IOException::class)
    override fun download(url: String): InputStream {
        // execute() blocks the calling thread until headers arrive, so call this off the main
        // thread.
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("下载失败: ${response.code}")
        }
        return response.body?.byteStream() ?: throw IOException("下载失败: 响应为空")
    }
}

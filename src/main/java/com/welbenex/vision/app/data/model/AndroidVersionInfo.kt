package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Android 最新版本信息；有 APK 地址时直接下载，否则打开 micro_download_url 网页
 */
@Serializable
data class AndroidVersionInfo(
    @SerialName("version_code") val versionCode: Int = 0,
    @SerialName("version_name") val versionName: String = "",
    @SerialName("apk_download_url") val apkDownloadUrl: String = "",
    @SerialName("micro_download_url") val microDownloadUrl: String = ""
)

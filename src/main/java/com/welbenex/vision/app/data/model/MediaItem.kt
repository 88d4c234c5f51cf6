package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 发帖/改帖时提交的媒体项（上传到 OSS 后的地址与元信息），duration 单位为秒
 */
@Serializable
data class MediaItem(
    val type: String,
    val url: String,
    val width: Int? = null,
    val height: Int? = null,
    @SerialName("file_size") val size: Long? = null,
    @SerialName("mime_type") val mimeType: String? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    val duration: Int? = null
) {
    // 编辑视频帖时按 fileSize 命名传入
    constructor(
        type: String,
        url: String,
        width: Int?,
        height: Int?,
        fileSize: Long?,
        mimeType: String?,
        thumbnailUrl: String?
    ) : this(type, url, width, height, fileSize, mimeType, thumbnailUrl, null)
}

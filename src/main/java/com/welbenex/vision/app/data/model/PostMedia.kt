package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 帖子媒体（图片/视频）；签名 URL 优先于原始 URL 使用
 */
@Serializable
data class PostMedia(
    val id: Int? = null,
    val type: String,
    val url: String,
    @SerialName("url_signed") val urlSigned: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    @SerialName("file_size") val fileSize: Long? = null,
    @SerialName("mime_type") val mimeType: String? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("thumbnail_url_signed") val thumbnailUrlSigned: String? = null
)

/*
 * Models one product decoded with kotlinx.serialization, where snake_case keys map to camelCase
 * properties.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and price lack defaults, so decoding fails when any of them is missing, while
 * absent optional keys become null.
 */
@Serializable
data class SeedProduct(
    val id: Int,
    val title: String,
    val price: String,
    val pic: String? = null,
    @SerialName("pic_signed") val picSigned: String? = null,
    val images: List<String>? = null,
    @SerialName("images_signed") val imagesSigned: List<String>? = null,
    @SerialName("platform_source") val platformSource: Int? = null,
    @SerialName("short_code") val shortCode: String? = null,
    @SerialName("long_code") val longCode: String? = null,
    val status: Int? = null,
    val recommendation: SeedProductRecommendation? = null
)

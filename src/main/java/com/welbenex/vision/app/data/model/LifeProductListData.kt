/*
 * Decodes one page of life products; defaults let missing keys yield an empty first page sized 20.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LifeProductListData(
    val list: List<LifeProduct> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @SerialName("page_size")
    val pageSize: Int = 20,
)

/*
 * Product record whose id must be present; missing name and sell_price become empty strings, and a
 * missing pic becomes null.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LifeProduct(
    val id: Int,
    val name: String = "",
    val pic: String? = null,
    @SerialName("sell_price") val sellPrice: String = ""
)

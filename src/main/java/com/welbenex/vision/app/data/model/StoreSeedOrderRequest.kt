/*
 * Serializable order body pairing a seed product id with a trade number under snake_case JSON
 * keys.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StoreSeedOrderRequest(
  @SerialName("seed_product_id") val seedProductId: Int,
  @SerialName("out_trade_no") val outTradeNo: String,
)

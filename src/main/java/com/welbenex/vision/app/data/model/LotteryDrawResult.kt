/*
 * Holds one lottery draw's outcome, decoded with kotlinx.serialization.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only record is required; prize, cost and balance default to null when absent, and cost and
 * balance are read as strings from snake_case keys.
 */
@Serializable
data class LotteryDrawResult(
  val record: LotteryRecord,
  val prize: LotteryPrize? = null,
  @SerialName("cost_points") val costPoints: String? = null,
  @SerialName("new_balance") val newBalance: String? = null,
)

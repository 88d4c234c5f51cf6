/*
 * Holds the immutable state of the shake lottery screen: the activity and its prizes, loading and
 * drawing flags, the latest draw result and a pending toast message.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.LotteryActivity
import com.welbenex.vision.app.data.model.LotteryDrawResult
import com.welbenex.vision.app.data.model.LotteryPrize

/**
 * The defaults describe the first load, with loading true and every other flag false or empty.
 */
data class ShakeLottoUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val activity: LotteryActivity? = null,
    val prizes: List<LotteryPrize> = emptyList(),
    val noActivity: Boolean = false,
    val error: String? = null,
    val listening: Boolean = false,
    val drawing: Boolean = false,
    val showRules: Boolean = false,
    val drawResult: LotteryDrawResult? = null,
    val lastWinPrizeId: Int? = null,
    val toastMsg: String? = null
)

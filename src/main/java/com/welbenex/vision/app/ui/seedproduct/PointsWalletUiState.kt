/*
 * Holds one snapshot of a points wallet screen: the balance and transfer fee, a paged log list
 * with refresh and load-more flags, and the transfer dialog's input and result messages.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedPointsWalletLogResponse

data class PointsWalletUiState(
    val balance: Double = 0.0,
    val pointsTransferFee: Double = 0.0,
    val logs: List<SeedPointsWalletLogResponse> = emptyList(),
    val currentPage: Int = 1,
    val hasMore: Boolean = true,
    val refreshing: Boolean = false,
    val loadMoreLoading: Boolean = false,
    val errorMessage: String? = null,
    val showTransferDialog: Boolean = false,
    val transferAmount: String = "",
    val transferring: Boolean = false,
    val transferErrorMessage: String? = null,
    val transferSuccessMessage: String? = null,
)

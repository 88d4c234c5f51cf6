/*
 * Holds the immutable state of the prize list screen: the loaded records, the paging position, the
 * loading flags, the messages, and the fields of an address-editing dialog.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.LotteryRecord

data class MyLotteryPrizesUiState(
    val records: List<LotteryRecord> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val refreshing: Boolean = false,
    val loadMoreLoading: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val addressDialogRecordId: Int? = null,
    val addressDraft: String = "",
    val saving: Boolean = false,
    val addressError: String? = null,
)

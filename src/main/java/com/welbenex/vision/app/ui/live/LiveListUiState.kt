/*
 * Paging state for the live list. The defaults start at page 1 with hasMore true, so loading can
 * begin.
 */
package com.welbenex.vision.app.ui.live

import com.welbenex.vision.app.data.model.Live

data class LiveListUiState(
    val list: List<Live>    = emptyList(),
    val currentPage: Int    = 1,
    val hasMore: Boolean    = true,
    val isLoading: Boolean  = false,
    val loadMoreLoading: Boolean = false,
    val error: String?      = null,
)

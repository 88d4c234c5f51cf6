package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.ShoppingApplicationResponse

/** 我的购物申请页面状态 */
data class MyShoppingApplicationsUiState(
    val list: List<ShoppingApplicationResponse> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val refreshing: Boolean = false,
    val loadMoreLoading: Boolean = false,
    val deletingId: Int? = null,
    val error: String? = null,
    val message: String? = null,
)

/*
 * Holds one orders tab's paged list with its page number, a more-available flag, refresh and
 * load-more flags, and a loaded marker.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedOrderResponse

data class SeedOrdersTabState(
    val list: List<SeedOrderResponse> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val refreshing: Boolean = false,
    val loadMoreLoading: Boolean = false,
    val dataLoaded: Boolean = false,
)

/*
 * Key for a feed load; a new refreshNonce makes otherwise identical requests unequal.
 */
package com.welbenex.vision.app.ui.discover

import com.welbenex.vision.app.data.model.Tag

internal data class DiscoverFeedRequest(
    val tag: Tag?,
    val postSort: String,
    val refreshNonce: Int = 0,
)

package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Comment

// No content type: the item is only looked up, then null is reported.
internal class MyCommentsContentType(
    private val items: List<Comment>,
) : (Int) -> Any? {
    /**
     * Index must be within items; the lookup throws on a stale index even though null is always
     * returned.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

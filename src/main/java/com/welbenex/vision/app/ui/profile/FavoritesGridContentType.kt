package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post

// No content type: the item is only looked up, then null is reported.
internal class FavoritesGridContentType(
    private val items: List<Post>,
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

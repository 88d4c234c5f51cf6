package com.welbenex.vision.app.ui.profile

internal class LikedGridItemsContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Every index gets the same null content type.
     */
    override fun invoke(index: Int): Any? {
        // Reading the item makes an out-of-range index fail here.
        items[index]
        return null
    }
}

package com.welbenex.vision.app.ui.userprofile

private class UserProfileItemsContentType(
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * This always returns null, yet an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? {
        // No content type is used; the element is still read at the index.
        items[index]
        return null
    }
}

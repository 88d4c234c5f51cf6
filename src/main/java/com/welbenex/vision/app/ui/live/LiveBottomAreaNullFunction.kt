package com.welbenex.vision.app.ui.live

// Default contentType for items(): every item has no content type.
internal object LiveBottomAreaNullFunction : (Any?) -> Nothing? {
    /**
     * A single shared instance that ignores its argument for every item.
     */
    override fun invoke(p1: Any?): Nothing? = null
}

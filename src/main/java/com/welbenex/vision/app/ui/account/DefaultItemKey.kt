package com.welbenex.vision.app.ui.account

/** Default `contentType` lambda of [LazyListScope.items]. */
internal object DefaultItemKey : (Any?) -> Nothing? {
    /** Always returns `null`, so every item shares the same content type. */
    override fun invoke(value: Any?): Nothing? = null
}

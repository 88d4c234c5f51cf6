package com.welbenex.vision.app.ui.discover

/**
 * Content type provider for tag drawer items that always returns null.
 *
 * @param items backing item list used by the lambda.
 *
 */
class TagDrawerNullContentTypeLambda(private val items: List<Any?>): Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here rather than returning null.
        items.get(index)
        return null
    }
}

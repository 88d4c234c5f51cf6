package com.welbenex.vision.app.ui.publish

class ItemContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the item still throws for an index outside the list.
        items[index]
        // All items share the same (null) content type
        return null
    }
}

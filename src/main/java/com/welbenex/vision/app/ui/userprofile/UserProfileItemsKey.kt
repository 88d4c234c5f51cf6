/*
 * Adapts an (index, item) key function to an index-only one by reading items[index].
 */
package com.welbenex.vision.app.ui.userprofile

private class UserProfileItemsKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

/*
 * Maps a list index to the key that the key lambda gives for that item.
 */
package com.welbenex.vision.app.ui.following

internal class FollowingDrawerItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

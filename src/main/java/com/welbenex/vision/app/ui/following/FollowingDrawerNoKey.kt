/*
 * A key or content-type lambda that ignores its argument and always returns null.
 */
package com.welbenex.vision.app.ui.following

internal object FollowingDrawerNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}

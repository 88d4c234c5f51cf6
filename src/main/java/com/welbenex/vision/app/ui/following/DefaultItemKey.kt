/*
 * Defines a key function that returns null for every item.
 */
package com.welbenex.vision.app.ui.following

internal object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}

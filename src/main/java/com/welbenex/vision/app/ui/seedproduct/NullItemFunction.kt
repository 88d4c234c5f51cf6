/*
 * Item function that returns null for every item, whatever it is given.
 */
package com.welbenex.vision.app.ui.seedproduct

private object NullItemFunction : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

/*
 * Content-type function that gives every item the same null type.
 */
package com.welbenex.vision.app.ui.live

object LiveBottomAreaDefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}

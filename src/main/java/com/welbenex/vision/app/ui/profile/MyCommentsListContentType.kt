/*
 * Supplies a per-index content type for the comment list; every index yields null, so all rows
 * share one type.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Comment

internal class MyCommentsListContentType(
    private val items: List<Comment>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}

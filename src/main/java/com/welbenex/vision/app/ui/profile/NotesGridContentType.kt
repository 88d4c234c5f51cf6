/*
 * Supplies a per-index content type for the notes grid; every index yields null, giving one shared
 * type.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post

internal class NotesGridContentType(
    private val items: List<Post>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}

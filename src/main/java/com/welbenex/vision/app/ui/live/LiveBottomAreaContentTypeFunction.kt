package com.welbenex.vision.app.ui.live

import com.welbenex.vision.app.data.model.LiveComment

// LiveBottomAreaContentTypeFunction: maps an index to the content type of the comment at that index
private class LiveBottomAreaContentTypeFunction(
    private val contentType: (LiveComment) -> Any?,
    private val items: List<LiveComment>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before contentType is ever called.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

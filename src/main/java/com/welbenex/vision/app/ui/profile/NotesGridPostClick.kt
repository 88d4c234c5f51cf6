/*
 * Binds one post to a click callback, giving the no-argument handler a card expects.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post

internal class NotesGridPostClick(
    private val onPostClick: (Post) -> Unit,
    private val post: Post,
) : () -> Unit {
    override operator fun invoke() = onPostClick(post)
}

/*
 * Wraps one comment and a handler as a no-argument function that passes that comment on.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Comment

private class CommentClick(
    private val onCommentClick: (Comment) -> Unit,
    private val comment: Comment,
) : () -> Unit {
    override fun invoke() {
        onCommentClick(comment)
    }
}

/*
 * Wraps one comment and a long-press handler as a no-argument function.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.ui.postdetail.components.CommentLongPressContext

internal class CommentLongPressClick(
    private val onCommentLongPress: (CommentLongPressContext) -> Unit,
    private val comment: Comment,
) : () -> Unit {
    override fun invoke() {
        // Each call builds a fresh CommentLongPressContext from the comment, always with fixed
        // true and false flags.
        onCommentLongPress(
            CommentLongPressContext(
                comment,
                true,
                false,
            ),
        )
    }
}

/*
 * Draws one comment row of a lazy list, picked by its position in the shared item list.
 */
package com.welbenex.vision.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welbenex.vision.app.data.model.LiveComment

class LiveBottomAreaCommentItem(
    private val items: List<Any>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the entry at that index is not a LiveComment.
        LiveCommentItem(comment = items[index] as LiveComment)
    }
}

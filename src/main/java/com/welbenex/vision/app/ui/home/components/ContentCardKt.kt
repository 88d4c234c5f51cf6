package com.welbenex.vision.app.ui.home.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.welbenex.vision.app.data.model.Post

/**
 * [ContentCard] as called from code that already holds the [Composer] (the discover grid's item
 * lambda, PostGridItem). Bit 2 of [default] leaves showStatusTag at its default, bit 3 the modifier.
 */
object ContentCardKt {
    fun ContentCard(
        post: Post,
        onClick: () -> Unit,
        showStatusTag: Boolean,
        modifier: Modifier?,
        composer: Composer,
        changed: Int,
        default: Int
    ) {
        val content: @Composable () -> Unit = {
            ContentCard(
                post = post,
                onClick = onClick,
                showStatusTag = if (default and 4 != 0) false else showStatusTag,
                modifier = if (default and 8 != 0) Modifier else modifier ?: Modifier
            )
        }
        // A composable lambda is compiled to a (Composer, Int) function; it is run in the caller's
        // composition.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit).invoke(composer, 0)
    }
}

/*
 * Renders the featured comments of an optional greeting as a lazy list item.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welbenex.vision.app.data.model.DailyGreetingPayload

internal class FeaturedCommentsItem(
    private val greeting: DailyGreetingPayload?
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Both a null greeting and a null comment list become an empty list, so FeaturedComments
        // never gets null.
        val featuredComments = greeting?.featuredComments.orEmpty()
        FeaturedComments(featuredComments = featuredComments)
    }
}

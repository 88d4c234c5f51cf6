/*
 * Copies each emitted scroll flag into Compose state, so composables that read isScrolling
 * recompose when it changes.
 */
package com.welbenex.vision.app.ui.following

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class FollowingPostsGridScrollCollector(
    private val isScrolling: MutableState<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        isScrolling.value = value
    }
}

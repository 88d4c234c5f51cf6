/*
 * Writes each emitted comment list into the profile UI state as comments and clears any earlier
 * comments error.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Comment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SelectTabCommentsCollector<T>(private val viewModel: ProfileViewModel) : FlowCollector<List<Comment>> {
    override suspend fun emit(list: List<Comment>) {
        viewModel._uiState.update {
            it.copy(
                comments = list,
                commentsError = null,
                commentsLoaded = list.isNotEmpty(),
            )
        }
    }
}

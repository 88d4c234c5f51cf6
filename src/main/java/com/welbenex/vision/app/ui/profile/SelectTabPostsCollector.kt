/*
 * Writes each emitted post list into the profile UI state as notes and clears any earlier error.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SelectTabPostsCollector<T>(private val viewModel: ProfileViewModel) : FlowCollector<List<Post>> {
    override suspend fun emit(list: List<Post>) {
        viewModel._uiState.update {
            it.copy(
                notes = list,
                error = null,
                notesLoaded = list.isNotEmpty(),
            )
        }
    }
}

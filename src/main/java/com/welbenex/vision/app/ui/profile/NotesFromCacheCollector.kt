/*
 * Pushes each cached list of posts into the profile UI state as notes and ends the initial loading
 * state.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class NotesFromCacheCollector<T>(private val viewModel: ProfileViewModel) : FlowCollector<List<Post>> {
    override suspend fun emit(cached: List<Post>) {
        viewModel._uiState.update {
            it.copy(
                notes = cached,
                isLoading = false,
                isRefreshing = cached.isNotEmpty(),
            )
        }
    }
}

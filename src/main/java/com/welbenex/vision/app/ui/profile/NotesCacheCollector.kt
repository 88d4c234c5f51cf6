/*
 * Collects cached note lists into the view model's UI state, replacing the notes, clearing
 * isLoading and setting hasMorePages from non-emptiness.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class NotesCacheCollector(private val viewModel: ProfileViewModel) : FlowCollector<List<Post>> {
    override suspend fun emit(value: List<Post>) { viewModel._uiState.update { it.copy(notes = value, isLoading = false, hasMorePages = value.isNotEmpty()) } }
}

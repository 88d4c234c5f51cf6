/*
 * Collects post lists into the favorites fields of the UI state, clearing favoritesLoading and
 * setting favoritesHasMorePages only for non-empty lists.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class PostsCollector(private val viewModel: ProfileViewModel) : FlowCollector<List<Post>> {
    override suspend fun emit(value: List<Post>) { viewModel._uiState.update { it.copy(favorites = value, favoritesLoading = false, favoritesHasMorePages = value.isNotEmpty()) } }
}

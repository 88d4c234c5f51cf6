/*
 * Collects comment lists into the view model's UI state; each emission replaces the comments and
 * clears their loading flag.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Comment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class CommentsCollector(private val viewModel: ProfileViewModel) : FlowCollector<List<Comment>> {
    /**
     * An empty list sets commentsHasMorePages to false; any non-empty list sets it to true.
     */
    override suspend fun emit(value: List<Comment>) { viewModel._uiState.update { it.copy(comments = value, commentsLoading = false, commentsHasMorePages = value.isNotEmpty()) } }
}

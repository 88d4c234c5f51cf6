/*
 * Collects tab indices from a flow and selects the matching profile tab in the view model.
 */
package com.welbenex.vision.app.ui.profile

import kotlinx.coroutines.flow.FlowCollector

internal class ProfileTabSelector(
    private val viewModel: ProfileViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // An index with no tab is dropped, and reselecting the current tab is skipped.
        val tab = ProfileVisibleTabs.getOrNull(value) ?: return
        if (viewModel.uiState.value.selectedTab != tab) {
            viewModel.selectTab(tab)
        }
    }
}

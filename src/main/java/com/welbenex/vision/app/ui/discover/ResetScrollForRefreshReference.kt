/*
 * Wraps DiscoverViewModel.resetScrollForRefresh as a no-argument function object for callers.
 */
package com.welbenex.vision.app.ui.discover

private class ResetScrollForRefreshReference(private val viewModel: DiscoverViewModel
): Function0<Unit> {
    override fun invoke() {
        viewModel.resetScrollForRefresh()
    }
}

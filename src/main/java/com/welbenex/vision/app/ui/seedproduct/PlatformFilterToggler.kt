/*
 * Forwards a platform id to the view model's platform filter toggle as a one-argument callback.
 */
package com.welbenex.vision.app.ui.seedproduct

internal class PlatformFilterToggler(
    private val viewModel: SeedProductListViewModel,
) : (Int) -> Unit {
    override fun invoke(platformId: Int) {
        viewModel.togglePlatformFilter(platformId)
    }
}

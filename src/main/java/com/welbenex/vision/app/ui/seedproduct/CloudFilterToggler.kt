/*
 * Wraps the view model's cloud filter toggle as a plain no-argument callback.
 */
package com.welbenex.vision.app.ui.seedproduct

internal class CloudFilterToggler(
    private val viewModel: SeedProductListViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleCloudFilter()
    }
}

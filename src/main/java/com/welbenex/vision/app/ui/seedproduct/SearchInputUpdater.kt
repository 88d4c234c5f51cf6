/*
 * Passes each new search text straight to the view model's search input update as a one-argument
 * callback.
 */
package com.welbenex.vision.app.ui.seedproduct

internal class SearchInputUpdater(
    private val viewModel: SeedProductListViewModel,
) : (String) -> Unit {
    override fun invoke(input: String) {
        viewModel.updateSearchInput(input)
    }
}

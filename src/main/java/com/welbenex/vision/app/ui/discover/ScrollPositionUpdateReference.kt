/*
 * Forwards both integer arguments, in order, to DiscoverViewModel.updateScrollPosition as a
 * two-argument function object.
 */
package com.welbenex.vision.app.ui.discover

private class ScrollPositionUpdateReference(private val viewModel: DiscoverViewModel
): Function2<Int, Int, Unit> {
    override fun invoke(firstVisibleIndex: Int, buffer: Int) {
        viewModel.updateScrollPosition(firstVisibleIndex, buffer)
    }
}

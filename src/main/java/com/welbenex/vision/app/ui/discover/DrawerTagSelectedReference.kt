/*
 * Wraps DiscoverViewModel.onDrawerTagSelected as a one-argument function object, passing the
 * chosen tag through unchanged.
 */
package com.welbenex.vision.app.ui.discover

import com.welbenex.vision.app.data.model.Tag

private class DrawerTagSelectedReference(private val viewModel: DiscoverViewModel
): Function1<Tag, Unit> {
    override fun invoke(tag: Tag) {
        viewModel.onDrawerTagSelected(tag)
    }
}

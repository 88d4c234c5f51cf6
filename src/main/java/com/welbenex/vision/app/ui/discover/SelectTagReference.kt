/*
 * Wraps DiscoverViewModel.selectTag as a one-argument function object that forwards the tag
 * unchanged.
 */
package com.welbenex.vision.app.ui.discover

import com.welbenex.vision.app.data.model.Tag

private class SelectTagReference(private val viewModel: DiscoverViewModel
): Function1<Tag, Unit> {
    override fun invoke(tag: Tag) {
        viewModel.selectTag(tag)
    }
}

/*
 * Suspending wrapper that passes id to the view model's loadFromNetworkAndRefresh.
 */
package com.welbenex.vision.app.ui.videodetail

internal class VideoDetailViewModelLoad2_3(
    private val viewModel: VideoDetailViewModel,
    private val id: Int
) {
    suspend operator fun invoke() {
        viewModel.loadFromNetworkAndRefresh(id)
    }
}

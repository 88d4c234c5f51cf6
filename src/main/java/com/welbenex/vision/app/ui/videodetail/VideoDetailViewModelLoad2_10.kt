/*
 * Suspending wrapper that passes id to the view model's loadComments.
 */
package com.welbenex.vision.app.ui.videodetail

internal class VideoDetailViewModelLoad2_10(
    private val viewModel: VideoDetailViewModel,
    private val id: Int
) {
    suspend operator fun invoke() {
        viewModel.loadComments(id)
    }
}

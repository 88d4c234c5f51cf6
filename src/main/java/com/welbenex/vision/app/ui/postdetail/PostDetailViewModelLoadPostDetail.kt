package com.welbenex.vision.app.ui.postdetail

/**
 * Delegates to loadPostFromNetwork with the same id.
 */
internal suspend fun PostDetailViewModel.loadPostDetailPost(id: Int) {
    loadPostFromNetwork(id)
}

/**
 * Delegates to loadComments with the same id.
 */
internal suspend fun PostDetailViewModel.loadPostDetailComments(id: Int) {
    loadComments(id)
}

package com.welbenex.vision.app.ui.videodetail

/**
 * 从我的收藏加载视频后加载评论
 */
internal fun VideoDetailViewModel.loadFromMyFavoritesComments(postId: Int) {
    // 加载评论
    loadComments(postId)
}

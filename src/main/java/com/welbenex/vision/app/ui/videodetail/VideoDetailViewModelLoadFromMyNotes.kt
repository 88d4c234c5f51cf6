package com.welbenex.vision.app.ui.videodetail

/**
 * 从我的笔记加载视频后加载评论
 */
internal fun VideoDetailViewModel.loadFromMyNotesComments(postId: Int) {
    // 加载评论
    loadComments(postId)
}

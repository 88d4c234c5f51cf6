/*
 * Same forwarding extension as step one, passing the post id to loadComments.
 */
package com.welbenex.vision.app.ui.videodetail

/**
 * 加载指定帖子的评论
 */
fun VideoDetailViewModel.loadCommentsStepTwo(postId: Int) {
    loadComments(postId)
}

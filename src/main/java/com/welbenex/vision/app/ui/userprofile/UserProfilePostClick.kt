/*
 * Binds one post to the click callback, so invoking it calls onPostClick with that post.
 */
package com.welbenex.vision.app.ui.userprofile

import com.welbenex.vision.app.data.model.Post

private class UserProfilePostClick(
    private val onPostClick: (Post) -> Unit,
    private val post: Post
) : () -> Unit {
    override fun invoke() {
        onPostClick(post)
    }
}

/*
 * Holds a callback and a post; invoking it passes that post to the callback.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Post

internal class LikedGridPostClick(private val onPostClick: (Post) -> Unit, private val post: Post) : Function0<Unit> {
    override operator fun invoke(): Unit = onPostClick(post)
}

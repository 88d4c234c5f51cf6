package com.welbenex.vision.app.ui.following

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCard

/** 关注流卡片上的操作类型，随 onPostActionClick 传给调用方 */
const val FEED_ACTION_USER = "user"
const val FEED_ACTION_LIKE = "like"
const val FEED_ACTION_BOOKMARK = "bookmark"

/**
 * 关注流网格中的一张帖子卡片。ContentCard 只有整卡点击，作者、点赞、收藏回调留给提供这些按钮的卡片。
 */
@Composable
fun PostGridItem(
    post: Post,
    selectedUserId: String?,
    onPostClick: (Post) -> Unit,
    onUserClick: ((Post) -> Unit)? = null,
    onLikeClick: ((Post) -> Unit)? = null,
    onBookmarkClick: ((Post) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    ContentCard(
        post = post,
        onClick = { onPostClick(post) },
        modifier = modifier
    )
}

package com.welbenex.vision.app.ui.home

import com.welbenex.vision.app.data.model.Blogger
import com.welbenex.vision.app.data.model.Post

/**
 * Home 页 UI 状态。
 *
 * @property bloggers 博主列表。
 * @property posts Feed 帖子列表。
 */
data class HomeUiState(val bloggers: List<Blogger> = emptyList(), val posts: List<Post> = emptyList())

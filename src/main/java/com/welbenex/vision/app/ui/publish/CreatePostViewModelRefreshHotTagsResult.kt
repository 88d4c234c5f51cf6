package com.welbenex.vision.app.ui.publish

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Tag

/**
 * 从网络获取热门标签。
 */
private suspend fun CreatePostViewModel.refreshHotTagsResult(): Result<ApiResponse<List<Tag>>> =
    apiService.getHotTags()

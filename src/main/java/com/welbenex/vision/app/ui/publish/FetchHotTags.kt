/*
 * Forwards to the API service's hot-tags call and returns its Result without unwrapping or caching
 * it.
 */
package com.welbenex.vision.app.ui.publish

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Tag

/**
 * 获取热门话题（网络请求，返回 Result）
 */
suspend fun CreatePostViewModel.fetchHotTags(): Result<ApiResponse<List<Tag>>> {
    return apiService.getHotTags()
}

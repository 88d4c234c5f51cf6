/*
 * Requests the user's collections as a single call for page 1 with a page size of 100, so at most
 * that first page comes back.
 */
package com.welbenex.vision.app.ui.publish

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.data.model.PaginatedResponse

// ==================== 收藏夹管理 ====================

/**
 * 获取用户收藏夹列表
 */
suspend fun CreatePostViewModel.fetchMyCollections(): Result<ApiResponse<PaginatedResponse<Collection>>> {
    return apiService.getMyCollections(1, 100)
}

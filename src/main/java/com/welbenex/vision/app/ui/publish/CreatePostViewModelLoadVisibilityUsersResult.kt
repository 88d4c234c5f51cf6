package com.welbenex.vision.app.ui.publish

import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.User

/**
 * 远端加载可见性用户，空白查询词按不过滤处理。
 */
internal suspend fun CreatePostViewModel.loadVisibilityUsersResult(type: String, query: String): Result<ApiResponse<PaginatedResponse<User>>> =
    apiService.getVisibilityUsers(type, query = query.ifBlank { null })

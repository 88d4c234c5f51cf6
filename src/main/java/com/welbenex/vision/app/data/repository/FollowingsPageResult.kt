package com.welbenex.vision.app.data.repository

/** 分页结果 */
data class FollowingsPageResult(
    val currentPage: Int,
    val lastPage: Int
)

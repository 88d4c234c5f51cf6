package com.welbenex.vision.app.data.db.entity

import androidx.room.Entity

/**
 * 关注动态列表的分页键，按 [postId] 与 [feedKey] 区分。
 */
@Entity(tableName = "following_remote_keys", primaryKeys = ["postId", "feedKey"])
data class FollowingRemoteKeyEntity(
    val postId: Int,
    val feedKey: String,
    val prevKey: Int?,
    val nextKey: Int?
)

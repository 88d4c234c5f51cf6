package com.welbenex.vision.app.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welbenex.vision.app.data.db.entity.FollowingRemoteKeyEntity

/**
 * 关注话题分页Key DAO
 */
@Dao
interface FollowingRemoteKeyDao {
    /**
     * 根据 postId 和 feedKey 获取 Key
     */
    @Query("SELECT * FROM following_remote_keys WHERE postId = :postId AND feedKey = :feedKey")
    suspend fun getByPostIdAndFeedKey(postId: Int, feedKey: String): FollowingRemoteKeyEntity?

    /**
     * 批量插入 Key
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(keys: List<FollowingRemoteKeyEntity>)

    /**
     * 根据 Feed 标识清空 Key
     */
    @Query("DELETE FROM following_remote_keys WHERE feedKey = :feedKey")
    suspend fun clearByFeedKey(feedKey: String)
}

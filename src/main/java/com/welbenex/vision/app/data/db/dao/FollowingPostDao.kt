/*
 * Stores posts in following_posts per feedKey. Pages are read newest first through a PagingSource,
 * inserts replace rows that conflict, and clearing and counting touch only the given feedKey, so
 * separate feeds share the table without disturbing each other.
 */
package com.welbenex.vision.app.data.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welbenex.vision.app.data.db.entity.FollowingPostEntity

/**
 * 关注话题帖子 DAO
 */
@Dao
interface FollowingPostDao {
    /**
     * 使用 PagingSource 获取关注话题帖子
     * @param feedKey Feed 的唯一标识
     */
    @Query("""
        SELECT * FROM following_posts 
        WHERE feedKey = :feedKey
        ORDER BY createdAt DESC
    """)
    /**
     * Room invalidates this PagingSource whenever following_posts changes, so a clearByFeedKey
     * followed by insertAll makes the pager reload from the new rows.
     */
    fun pagingSource(feedKey: String): PagingSource<Int, FollowingPostEntity>

    /**
     * 批量插入帖子
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(posts: List<FollowingPostEntity>)

    /**
     * 根据 Feed 标识清空帖子
     */
    @Query("DELETE FROM following_posts WHERE feedKey = :feedKey")
    suspend fun clearByFeedKey(feedKey: String)

    /**
     * 获取帖子数量
     */
    @Query("SELECT COUNT(*) FROM following_posts WHERE feedKey = :feedKey")
    suspend fun countByFeedKey(feedKey: String): Int
}

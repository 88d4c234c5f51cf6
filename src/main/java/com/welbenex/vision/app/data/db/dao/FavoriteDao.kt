package com.welbenex.vision.app.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welbenex.vision.app.data.db.entity.FavoriteEntity
import kotlinx.coroutines.flow.Flow

/**
 * 收藏 DAO
 */
@Dao
interface FavoriteDao {
    /**
     * 插入收藏
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favorite: FavoriteEntity)

    /**
     * 批量插入收藏
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(favorites: List<FavoriteEntity>)

    /**
     * 根据帖子ID删除收藏
     */
    @Query("DELETE FROM favorites WHERE postId = :postId")
    suspend fun deleteByPostId(postId: Int)

    /**
     * 清空所有收藏
     */
    @Query("DELETE FROM favorites")
    suspend fun clearAll()

    /**
     * 根据帖子ID查询（用于获取原来的 posts 数据），返回 Entity
     */
    @Query("SELECT * FROM favorites WHERE postId = :id LIMIT 1")
    suspend fun getPostByIdOnce(id: Int): FavoriteEntity?

    /**
     * 获取所有收藏（按收藏时间降序）
     */
    @Query("SELECT * FROM favorites ORDER BY favoritedAt DESC")
    fun getAllFlow(): Flow<List<FavoriteEntity>>

    /**
     * 根据帖子ID列表获取收藏（用于获取原来的 posts 数据），返回 Entity
     */
    @Query("SELECT * FROM favorites WHERE postId IN (:ids)")
    suspend fun getPostsByIds(ids: List<Int>): List<FavoriteEntity>
}

package com.welbenex.vision.app.data.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welbenex.vision.app.data.db.entity.PostEntity
import kotlinx.coroutines.flow.Flow

/**
 * 帖子 DAO
 */
@Dao
interface PostDao {
    /**
     * 使用 PagingSource 获取分页数据（按发布时间倒序）
     */
    @Query("SELECT * FROM posts ORDER BY publishedAt DESC")
    fun pagingSourceByPublishedAt(): PagingSource<Int, PostEntity>

    /**
     * 使用 PagingSource 获取分页数据（按热度分数倒序）
     */
    @Query("SELECT * FROM posts ORDER BY hotScore DESC")
    fun pagingSourceByHotScore(): PagingSource<Int, PostEntity>

    /**
     * 批量插入帖子
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(posts: List<PostEntity>)

    /**
     * 插入单个帖子
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(post: PostEntity)

    /**
     * 清空所有帖子
     */
    @Query("DELETE FROM posts")
    suspend fun clearAll()
    
    /**
     * 根据帖子ID删除帖子
     */
    @Query("DELETE FROM posts WHERE id = :id")
    suspend fun deleteById(id: Int)

    /**
     * 根据帖子ID查询（用于获取原来的 posts 数据），返回 Entity
     */
    @Query("SELECT * FROM posts WHERE id = :id LIMIT 1")
    suspend fun getPostByIdOnce(id: Int): PostEntity?

    /**
     * 根据 ID 获取帖子（Flow，响应式更新）
     */
    @Query("SELECT * FROM posts WHERE id = :id LIMIT 1")
    fun getPostById(id: Int): Flow<PostEntity?>

    /**
     * 获取当前帖子总数
     */
    @Query("SELECT COUNT(*) FROM posts")
    suspend fun getPostCount(): Int

    /**
     * 根据帖子ID列表获取帖子（用于获取原来的 posts 数据），返回 Entity
     */
    @Query("SELECT * FROM posts WHERE id IN (:ids)")
    suspend fun getPostsByIds(ids: List<Int>): List<PostEntity>

    /**
     * 更新帖子的收藏状态
     */
    @Query("UPDATE posts SET isFavorited = :isFavorited, favoriteCount = :favoriteCount WHERE id = :id")
    suspend fun updateFavoriteStatus(id: Int, isFavorited: Boolean, favoriteCount: Int)

    /**
     * 更新帖子的点赞状态
     */
    @Query("UPDATE posts SET isLiked = :isLiked, likeCount = :likeCount WHERE id = :id")
    suspend fun updateLikeStatus(id: Int, isLiked: Boolean, likeCount: Int)

    /**
     * 更新用户的关注状态（更新所有该用户的帖子）
     */
    @Query("UPDATE posts SET user_followed = :isFollowing WHERE user_id = :userId")
    suspend fun updateUserFollowStatus(userId: Int, isFollowing: Boolean)
}

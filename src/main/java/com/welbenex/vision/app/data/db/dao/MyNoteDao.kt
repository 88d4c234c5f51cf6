package com.welbenex.vision.app.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welbenex.vision.app.data.db.entity.MyNoteEntity
import kotlinx.coroutines.flow.Flow

/**
 * 我的笔记 DAO
 */
@Dao
interface MyNoteDao {
    /**
     * 插入笔记
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(note: MyNoteEntity)

    /**
     * 批量插入笔记
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(notes: List<MyNoteEntity>)

    /**
     * 根据帖子ID删除笔记
     */
    @Query("DELETE FROM my_notes WHERE postId = :id")
    suspend fun deleteById(id: Int)

    /**
     * 清空所有笔记
     */
    @Query("DELETE FROM my_notes")
    suspend fun clearAll()

    /**
     * 根据帖子ID查询（用于获取原来的 posts 数据），返回 Entity
     */
    @Query("SELECT * FROM my_notes WHERE postId = :id LIMIT 1")
    suspend fun getPostByIdOnce(id: Int): MyNoteEntity?

    /**
     * 获取当前笔记总数
     */
    @Query("SELECT COUNT(*) FROM my_notes")
    suspend fun getCount(): Int

    /**
     * 根据帖子ID列表获取笔记（用于获取原来的 posts 数据），返回 Entity
     */
    @Query("SELECT * FROM my_notes WHERE postId IN (:ids)")
    suspend fun getPostsByIds(ids: List<Int>): List<MyNoteEntity>

    /**
     * 获取所有笔记（按收藏时间降序）
     */
    @Query("SELECT * FROM my_notes ORDER BY favoritedAt DESC")
    fun getAllFlow(): kotlinx.coroutines.flow.Flow<List<MyNoteEntity>>
}

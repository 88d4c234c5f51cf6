/*
 * Room access to my_comments: replacing batch inserts, a newest-first Flow, a row count, and
 * deletes of one row or of all rows.
 */
package com.welbenex.vision.app.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welbenex.vision.app.data.db.entity.MyCommentEntity
import kotlinx.coroutines.flow.Flow

/**
 * 我的评论 DAO
 */
@Dao
interface MyCommentDao {

    /**
     * A row that conflicts with an existing key is overwritten instead of failing the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<MyCommentEntity>)

    /**
     * Emits a fresh list after every change to my_comments, including clearAll and deleteById.
     */
    @Query("SELECT * FROM my_comments ORDER BY created_at DESC")
    fun getAllFlow(): Flow<List<MyCommentEntity>>

    @Query("SELECT COUNT(*) FROM my_comments")
    suspend fun getCount(): Int

    @Query("DELETE FROM my_comments")
    suspend fun clearAll()

    @Query("DELETE FROM my_comments WHERE id = :id")
    suspend fun deleteById(id: Int)
}

package com.welbenex.vision.app.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welbenex.vision.app.data.db.entity.FollowingUserEntity
import kotlinx.coroutines.flow.Flow

/**
 * 关注话题用户 DAO
 */
@Dao
interface FollowingUserDao {
    /**
     * 获取所有关注话题的用户
     */
    @Query("SELECT * FROM following_users ORDER BY createdAt DESC")
    fun getAllFlow(): Flow<List<FollowingUserEntity>>

    /**
     * 批量插入用户
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(users: List<FollowingUserEntity>)

    /**
     * 清空所有用户
     */
    @Query("DELETE FROM following_users")
    suspend fun clearAll()
}

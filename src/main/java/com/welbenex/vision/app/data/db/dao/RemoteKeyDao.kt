package com.welbenex.vision.app.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welbenex.vision.app.data.db.entity.RemoteKeyEntity

/**
 * 分页Key DAO
 *
 * 通过 tagId 区分不同标签的分页Key
 */
@Dao
interface RemoteKeyDao {
    /**
     * 根据帖子ID获取Key
     */
    @Query("SELECT * FROM remote_keys WHERE postId = :postId")
    suspend fun getRemoteKeyByPostId(postId: Int): RemoteKeyEntity?

    /**
     * 获取最后一个Key（用于判断是否还有下一页）
     */
    @Query("SELECT * FROM remote_keys ORDER BY id DESC LIMIT 1")
    suspend fun getLastRemoteKey(): RemoteKeyEntity?

    /**
     * 获取第一个Key（用于判断是否有上一页）
     */
    @Query("SELECT * FROM remote_keys ORDER BY id ASC LIMIT 1")
    suspend fun getFirstRemoteKey(): RemoteKeyEntity?

    /**
     * 批量插入Key
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(remoteKeys: List<RemoteKeyEntity>)

    /**
     * 按 tagId 查询 remote_keys（tagId 为 null 时匹配无标签的 Key）
     */
    @Query("SELECT * FROM remote_keys WHERE tagId IS :tagId ORDER BY id ASC")
    suspend fun getRemoteKeysByTagId(tagId: Int?): List<RemoteKeyEntity>

    /**
     * 清空所有Key
     */
    @Query("DELETE FROM remote_keys")
    suspend fun clearAll()

    /**
     * 按 tagId 清除 remote_keys（tagId 为 null 时清除无标签的 Key）
     */
    @Query("DELETE FROM remote_keys WHERE tagId IS :tagId")
    suspend fun clearByTagId(tagId: Int?)
}

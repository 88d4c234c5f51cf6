/*
 * Keeps a local Room cache of the user's notes and refreshes it page by page from the network API.
 * Read methods query the DAO and convert each entity to a Post. The sync method writes fetched
 * pages into the same table that those reads use. A companion singleton supplies one shared
 * instance.
 */
package com.welbenex.vision.app.data.repository

import android.content.Context
import com.welbenex.vision.app.data.db.AppDatabase
import com.welbenex.vision.app.data.db.dao.MyNoteDao
import com.welbenex.vision.app.data.db.entity.MyNoteEntity
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 我的笔记仓库
 */
class MyNotesRepository(
    private val db: AppDatabase,
    private val apiService: ApiService
) {
    
    private val myNoteDao: MyNoteDao = db.myNoteDao()
    
    // ========== 本地数据访问 ==========
    
    /**
     * 获取笔记列表 Flow（响应式）
     */
    fun getMyNotesFlow(): Flow<List<Post>> {
        // Each list the DAO emits is converted whole into Post models, so every emission is a
        // freshly built list.
        return myNoteDao.getAllFlow().map { entities ->
            entities.map { it.toPost() }
        }
    }

    /** 同 [getMyNotesFlow]。 */
    val myNotesFlow: Flow<List<Post>> @JvmName("myNotesFlow") get() = getMyNotesFlow()
    
    /**
     * 根据 ID 获取笔记（一次性）
     */
    suspend fun getPostByIdOnce(id: Int): Post? {
        return myNoteDao.getPostByIdOnce(id)?.toPost()
    }
    
    /**
     * 根据 ID 列表获取笔记
     */
    suspend fun getPostsByIds(ids: List<Int>): List<Post> {
        return myNoteDao.getPostsByIds(ids).map { it.toPost() }
    }
    
    // ========== 网络数据同步 ==========
    
    /**
     * 从 API 同步笔记列表
     * 网络请求失败时不影响本地数据展示
     * @return 成功返回 PageInfo，失败返回异常
     */
    suspend fun syncMyNotesPage(page: Int, pageSize: Int = 20): Result<PageInfo> {
        return try {
            val result = apiService.getMyPosts(page, pageSize)
            
            // A failed API Result is passed through unchanged. A successful response whose data is
            // null is turned into a failure, so callers only get success after rows are written.
            result.fold(
                onSuccess = { response ->
                    val data = response.data
                    if (data == null) {
                        Result.failure(Exception("数据为空"))
                    } else {
                        val entities = data.data.map { MyNoteEntity.fromPost(it) }
                        
                        // 第一页时清空旧数据
                        db.withTransaction {
                            // Clearing and inserting share one transaction. If the insert throws,
                            // the clear is rolled back and the old cache survives. Page 1 replaces
                            // the cache, while later pages are inserted on top of it.
                            if (page == 1) {
                                myNoteDao.clearAll()
                            }
                            myNoteDao.insertAll(entities)
                        }
                        
                        // Missing meta makes both fields default to the requested page. For
                        // example, page 3 without meta gives PageInfo(3, 3), so hasMorePages is
                        // false and paging stops.
                        Result.success(
                            PageInfo(
                                currentPage = data.meta?.currentPage ?: page,
                                lastPage = data.meta?.lastPage ?: page
                            )
                        )
                    }
                },
                onFailure = { Result.failure(it) }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    // ========== 工具方法 ==========
    
    /**
     * 获取本地缓存数量
     */
    suspend fun getCachedNotesCount(): Int {
        return myNoteDao.getCount()
    }
    
    /**
     * 根据 ID 删除笔记
     */
    suspend fun deleteById(id: Int) {
        myNoteDao.deleteById(id)
    }
    
    // ========== 数据类 ==========
    
    /**
     * 分页信息
     */
    data class PageInfo(
        val currentPage: Int,
        val lastPage: Int
    ) {
        /**
         * For example, currentPage 2 with lastPage 5 gives true, and 5 with 5 gives false.
         */
        val hasMorePages: Boolean get() = currentPage < lastPage
    }
    
    // ========== 单例 ==========
    
    companion object {
        @Volatile
        private var instance: MyNotesRepository? = null
        
        fun getInstance(context: Context): MyNotesRepository {
            // Double-checked locking: the @Volatile read skips the lock once the instance exists.
            // The second check inside synchronized stops two threads from each building one. The
            // context is used only on the first call.
            return instance ?: synchronized(this) {
                instance ?: MyNotesRepository(
                    db = AppDatabase.getInstance(context),
                    apiService = ApiClient.apiService
                ).also { instance = it }
            }
        }
    }
}

/*
 * Keeps a local Room copy of the user's favorite posts and fetches pages of them from the API to
 * refill it. Reads go through the favorite DAO and map each entity to a Post with toPost.
 * syncFavoritesPage writes each fetched page into the same table, so readers of the favorites flow
 * see synced data. Page 1 empties the table before inserting, so callers should sync from page 1
 * upward and stop once hasMorePages is false. checkFavorite calls only the API and leaves the
 * table alone.
 */
package com.welbenex.vision.app.data.repository

import android.content.Context
import com.welbenex.vision.app.data.db.AppDatabase
import com.welbenex.vision.app.data.db.entity.FavoriteEntity
import com.welbenex.vision.app.data.model.FavoriteCheckResponse
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 收藏夹仓库
 */
class MyFavoritesRepository(
    private val db: AppDatabase,
    private val apiService: ApiService
) {
    private val favoriteDao = db.favoriteDao()

    /**
     * 获取本地收藏列表（Flow响应式）
     */
    fun getFavoritesFlow(): Flow<List<Post>> {
        return favoriteDao.getAllFlow().map { entities ->
            entities.map { it.toPost() }
        }
    }

    /** 同 [getFavoritesFlow]。 */
    val favoritesFlow: Flow<List<Post>> @JvmName("favoritesFlow") get() = getFavoritesFlow()

    /**
     * 获取单个收藏（一次性查询）
     */
    suspend fun getPostByIdOnce(id: Int): Post? {
        return favoriteDao.getPostByIdOnce(id)?.toPost()
    }

    /**
     * 按ID列表查询收藏
     */
    suspend fun getPostsByIds(ids: List<Int>): List<Post> {
        return favoriteDao.getPostsByIds(ids).map { it.toPost() }
    }

    /**
     * 同步单页收藏数据
     * @param page 页码
     * @param pageSize 每页数量
     * @return 同步结果（当前页、总页数）
     */
    suspend fun syncFavoritesPage(page: Int, pageSize: Int = 20): Result<PageInfo> {
        return try {
            val result = apiService.getFavorites(page, pageSize)
            // Because fold is inline, the return on a missing response.data leaves
            // syncFavoritesPage itself, so nothing is written and the result is a failure.
            result.fold(
                onSuccess = { response ->
                    val data = response.data ?: return Result.failure(
                        Exception("数据为空")
                    )
                    // 存入 Room
                    val entities = data.data.map { FavoriteEntity.fromPost(it) }
                    db.withTransaction {
                        // Clearing and inserting run in one transaction, so page 1 replaces the
                        // old list as a single change; any later page only adds rows.
                        if (page == 1) {
                            // 首页时清空
                            favoriteDao.clearAll()
                        }
                        favoriteDao.insertAll(entities)
                    }
                    Result.success(
                        PageInfo(
                            currentPage = data.meta?.currentPage ?: page,
                            lastPage = data.meta?.lastPage ?: page
                        )
                    )
                },
                onFailure = { Result.failure(it) }
            )
        } catch (e: Exception) {
            // Exceptions thrown by the request or the database write end up here as a failure, not
            // as a crash.
            Result.failure(e)
        }
    }

    /**
     * 检查收藏状态（直接 API 调用）
     */
    suspend fun checkFavorite(postId: Int): Result<FavoriteCheckResponse> {
        return apiService.checkFavorite(postId).fold(
            onSuccess = { response ->
                val data = response.data
                if (data != null) {
                    Result.success(data)
                } else {
                    // A successful response that has no data becomes a failure that carries the
                    // server's message.
                    Result.failure(Exception(response.message))
                }
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * 根据postId删除
     */
    suspend fun deleteByPostId(postId: Int) {
        favoriteDao.deleteByPostId(postId)
    }

    data class PageInfo(val currentPage: Int, val lastPage: Int) {
        /**
         * With currentPage 2 and lastPage 5 this is true; when meta is missing, both values fall
         * back to the requested page, so it is false and paging stops.
         */
        val hasMorePages: Boolean get() = currentPage < lastPage
    }

    companion object {
        @Volatile
        private var instance: MyFavoritesRepository? = null

        fun getInstance(context: Context): MyFavoritesRepository {
            // The volatile field lets the fast path skip the lock, and the second check inside
            // synchronized stops two threads from each building a repository.
            return instance ?: synchronized(this) {
                instance ?: MyFavoritesRepository(
                    db = AppDatabase.getInstance(context),
                    apiService = ApiClient.getApiService()
                ).also { instance = it }
            }
        }
    }
}

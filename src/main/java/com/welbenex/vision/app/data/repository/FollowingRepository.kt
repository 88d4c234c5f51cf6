/*
 * Caches the signed-in user's followed accounts in Room and serves a paged, cached post feed for
 * them. Followings arrive page by page from the network, are written in a transaction, and are
 * observed as a Flow of User mapped from stored entities. Page 1 wipes the table first, so callers
 * should fetch pages in ascending order starting at 1. The post feed pairs a RemoteMediator, which
 * writes rows, with a Room paging source that reads them, both keyed by the same feed key.
 */
package com.welbenex.vision.app.data.repository

import android.content.Context
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import com.welbenex.vision.app.data.db.AppDatabase
import com.welbenex.vision.app.data.db.entity.FollowingUserEntity
import com.welbenex.vision.app.data.db.mediator.FollowingRemoteMediator
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.network.getMyFollowings
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 核心职责：
 * 1. 维护“用户关注列表”（followings）本地缓存：
 *    - 来自 me/followings 分页接口
 *
 * 2. 维护“关注流动态”（timeline）分页缓存：
 *    - 全部关注或按单个关注用户
 *    - 使用 Paging3 + Room + RemoteMediator
 */
class FollowingRepository(
    private val db: AppDatabase,
    private val apiService: ApiService
) {

    /** 关注列表 DAO */
    private val followingUserDao = db.followingUserDao()

    companion object {
        /** 关注列表每页条数 */
        private const val FOLLOWINGS_PAGE_SIZE = 20

        /** 动态流每页条数 */
        private const val POST_PAGE_SIZE = 20

        /** 预取距离：滑到倒数第 8 条触发加载更多 */
        private const val PREFETCH_DISTANCE = 8

        // Volatile makes a write from one thread visible to others reading outside the lock in
        // getInstance.
        @Volatile
        private var INSTANCE: FollowingRepository? = null

        fun getInstance(context: Context): FollowingRepository {
            // Double-checked: the second null check inside the lock stops two racing threads from
            // each building a repository.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: FollowingRepository(
                    db = AppDatabase.getInstance(context),
                    apiService = ApiClient.apiService
                ).also { INSTANCE = it }
            }
        }
    }

    fun getFollowingUsersFlow(): Flow<List<User>> {
        return followingUserDao.getAllFlow().map { it.map { e -> e.toUser() } }
    }

    /** 本地关注列表（Room），随写入自动更新 */
    val followingUsersFlow: Flow<List<User>>
        /**
         * The getter would otherwise compile to getFollowingUsersFlow() and clash with the
         * function above on the JVM.
         */
        @JvmName("followingUsersFlow") get() = getFollowingUsersFlow()

    /**
     * 拉取 me/followings 的一页并写入数据库；第一页时先清空本地缓存
     */
    suspend fun fetchAndSaveFollowingsPage(
        page: Int,
        perPage: Int = FOLLOWINGS_PAGE_SIZE
    ): Result<FollowingsPageResult> {
        return try {
            val response = apiService.getMyFollowings(page = page, perPage = perPage)
                .getOrThrow()

            val payload = response.data
            val items = payload?.data

            // Clearing and inserting in one transaction means observers of the list never see it
            // empty between the wipe and the refill of page 1.
            db.withTransaction {
                if (page == 1) {
                    followingUserDao.clearAll()
                }
                if (!items.isNullOrEmpty()) {
                    followingUserDao.insertAll(items.map { FollowingUserEntity.fromUser(it) })
                }
            }

            // When meta is missing, the requested page fills both values: asking for page 3 with
            // no meta gives 3 and 3, which reads as the last page.
            val currentPage = payload?.meta?.currentPage ?: page
            val lastPage = payload?.meta?.lastPage ?: page

            Result.success(
                FollowingsPageResult(
                    currentPage = currentPage,
                    lastPage = lastPage
                ))
        } catch (e: Throwable) {
            // Any error from the request or the database write is returned as a failure, not
            // thrown.
            Result.failure(e)
        }
    }

    /**
     * 拉取关注列表第一页并写入数据库。
     */
    suspend fun syncFollowingsFromNetwork(): Result<Unit> {
        val r = fetchAndSaveFollowingsPage(page = 1)
        // A failed Result always holds an exception, so the original cause is passed on.
        return if (r.isSuccess) Result.success(Unit) else Result.failure(r.exceptionOrNull()!!)
    }

    // =========================
    // 关注动态流：分页缓存（PagingData<Post>）
    // =========================

    /**
     * 获取关注动态流（分页）
     * - selectedUserId == null：全部关注（following）
     * - selectedUserId != null：指定关注用户（user_$id）
     */
    @OptIn(ExperimentalPagingApi::class)
    fun getFollowingPostFlow(selectedUserId: Int?): Flow<PagingData<Post>> {
        // For example, id 42 gives "user_42" and null gives "following"; the mediator writes and
        // the paging source reads under this same key.
        val cacheKey = if (selectedUserId != null) "user_$selectedUserId" else "following"

        // Each call builds a new Pager and mediator, and the factory lambda gives Room a new
        // paging source after each invalidation.
        val pagerFlow: Flow<PagingData<Post>> = Pager(
            config = PagingConfig(
                pageSize = POST_PAGE_SIZE,
                prefetchDistance = PREFETCH_DISTANCE,
                enablePlaceholders = false,
                initialLoadSize = POST_PAGE_SIZE
            ),
            remoteMediator = FollowingRemoteMediator(db, apiService, feedKey = cacheKey),
            pagingSourceFactory = { db.followingPostDao().pagingSource(cacheKey) }
        ).flow
            .map { pagingData ->
                pagingData.map { entity -> entity.toPost() }
            }

        // 每次调用返回新的 Flow
        return pagerFlow
    }


}

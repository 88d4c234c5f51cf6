/*
 * Fills a Room cache of posts page by page from ApiService for Paging 3. Paging first calls
 * initialize, which always asks for an initial refresh, then calls load for each REFRESH or
 * APPEND. load picks a page number, fetches that page using the config page size and tagName, and
 * writes the posts and one remote-key row per post in a single transaction. Remote keys are
 * grouped by tagId, and the next APPEND reads them back to decide which page to request.
 */
package com.welbenex.vision.app.data.db.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import com.welbenex.vision.app.data.db.AppDatabase
import com.welbenex.vision.app.data.db.dao.PostDao
import com.welbenex.vision.app.data.db.dao.RemoteKeyDao
import com.welbenex.vision.app.data.db.entity.PostEntity
import com.welbenex.vision.app.data.db.entity.RemoteKeyEntity
import com.welbenex.vision.app.network.ApiService

/**
 * PostRemoteMediator
 *
 * 作用：
 *     - Paging3 + Room 配套的远程数据源 Mediator。
 *     - 每次从 ApiService 拉取一页文章（按 tag_id / tag_name 维度），写入 Room 并更新远程键表。
 *
 * 传参约束：
 *     - db：Room 数据库实例
 *     - apiService：网络层 ApiService
 *     - tagId：可空，用于远程键分区（不同标签各自维护 next/prev）
 *     - tagName：可空，用于触发 ApiService.getPosts(...)
 *
 * 返回约束：
 *     - 继承 RemoteMediator&lt;Int, PostEntity&gt;（Paging 的泛型是 Int，对应页码）。
 *     - load() 返回 MediatorResult.Success(endOfPaginationReached: Boolean) 或 MediatorResult.Error。
 */
@OptIn(ExperimentalPagingApi::class)
class PostRemoteMediator(
    private val db: AppDatabase,
    private val apiService: ApiService,
    private val tagId: Int?,
    private val tagName: String?
) : RemoteMediator<Int, PostEntity>() {

    /**
     * Both DAOs come from the same db that load later wraps in withTransaction, so their writes
     * share one transaction.
     */
    private val postDao: PostDao = db.postDao()
    private val remoteKeyDao: RemoteKeyDao = db.remoteKeyDao()

    /**
     * initialize()
     * 作用：
     *     - 声明 REFRESH 启动时是否需要先同步远程。
     *     - 这里始终先同步一次（LAUNCH_INITIAL_REFRESH）。
     */
    override suspend fun initialize(): InitializeAction {
        // 至少先拉一次远程，避免空表
        return InitializeAction.LAUNCH_INITIAL_REFRESH
    }

    /**
     * load()
     * 作用：
     *     - 加载指定页的数据：
     *       1) 解析目标页码（REFRESH=1；APPEND=远程键表中 nextKey）
     *       2) 调用 ApiService 拉取该页数据
     *       3) 将响应写入 Room（刷新时先 clear，再 insert 当前页）
     *       4) 更新远程键（当前页对应的 prev/next）
     * 返回值：
     *     - MediatorResult.Success(endOfPaginationReached = isEnd)
     *     - MediatorResult.Error(exception)
     */
    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, PostEntity>
    ): MediatorResult {
        // Any exception thrown by the network or DAO calls falls through to the catch below and
        // becomes MediatorResult.Error.
        return try {
            // 1) 计算本次要加载的页码
            val page: Int = when (loadType) {
                // A refresh always restarts at page 1 and ignores any stored keys.
                LoadType.REFRESH -> 1
                LoadType.PREPEND -> {
                    // 当前实现不需要向前翻
                    return MediatorResult.Success(endOfPaginationReached = true)
                }
                LoadType.APPEND -> {
                    // 从远程键表拿到“下一页”的 key（这里简单取 nextKey）
                    val remoteKeys = remoteKeyDao.getRemoteKeysByTagId(tagId)
                    // With no stored keys for this tagId, the result is success without end, so no
                    // page is requested yet.
                    if (remoteKeys.isEmpty()) {
                        // 远程键表未初始化
                        return MediatorResult.Success(endOfPaginationReached = false)
                    }
                    // nextKey 为 null 代表已到末页；任一条目明确为末页，也视为结束
                    if (remoteKeys.any { it.nextKey == null }) {
                        // If any row for this tag has a null nextKey, the last page was already
                        // stored.
                        return MediatorResult.Success(endOfPaginationReached = true)
                    }
                    // 取所有非 null 的 nextKey 的最大值（理论上应为同一值）
                    remoteKeys.mapNotNull { it.nextKey }.maxOrNull()
                        ?: return MediatorResult.Success(endOfPaginationReached = true)
                }
            }

            // 2) 远程取数
            val result = apiService.getPosts(
                page,
                state.config.pageSize,
                tagName
            )
            // A failed Result is returned as Error before getOrThrow, so the failure is reported
            // rather than rethrown.
            result.exceptionOrNull()?.let { return MediatorResult.Error(it) }
            val resp = result.getOrThrow()

            // 3) 从响应提取实体列表与分页信息
            val data = resp.data ?: return MediatorResult.Success(endOfPaginationReached = true)
            val posts = data.data
            // If meta is missing, currentPage and lastPage both fall back to page, which makes
            // isEnd true.
            val currentPage = data.meta?.currentPage ?: page
            val lastPage = data.meta?.lastPage ?: page
            // For example, currentPage 3 and lastPage 5 give isEnd false, prevKey 2 and nextKey 4,
            // while currentPage 5 gives nextKey null.
            val isEnd = currentPage >= lastPage

            // The clearing and inserts run in one Room transaction, so an exception inside the
            // block rolls them all back.
            db.withTransaction {
                // 若是刷新，先清空本标签的远程键与文章表
                if (loadType == LoadType.REFRESH) {
                    // This runs before the inserts below, so a refresh replaces rather than adds
                    // to the stored keys.
                    remoteKeyDao.clearByTagId(tagId)
                    postDao.clearAll()
                }

                // 4) 写入文章
                val prevKey = if (currentPage == 1) null else currentPage - 1
                val nextKey = if (isEnd) null else currentPage + 1
                postDao.insertAll(posts.map { p -> PostEntity.fromPost(p) })

                // 5) 写入远程键
                val remoteKeys = posts.map { p -> RemoteKeyEntity(p.id, tagId, prevKey, nextKey) }
                // Every post of this page gets the same prevKey and nextKey, which is why APPEND
                // can take any row's nextKey.
                remoteKeyDao.insertAll(remoteKeys)
            }

            // Success with isEnd true tells Paging that no further APPEND is needed.
            MediatorResult.Success(endOfPaginationReached = isEnd)
        } catch (e: Exception) {
            MediatorResult.Error(e)
        }
    }
}

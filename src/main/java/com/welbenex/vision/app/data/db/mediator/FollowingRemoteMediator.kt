/*
 * Caches one feed's posts from the network in Room so Paging can read them locally. initialize
 * skips the first refresh when rows for feedKey already exist. load turns each load type into a
 * page number and fetches either the following feed or one author's posts. It then stores the
 * posts and one remote key per post in a single transaction, clearing the feed first on page 1.
 * APPEND reads its next page from the key stored for the last loaded item, so posts and keys must
 * always be written together.
 */
package com.welbenex.vision.app.data.db.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import com.welbenex.vision.app.data.db.AppDatabase
import com.welbenex.vision.app.data.db.entity.FollowingPostEntity
import com.welbenex.vision.app.data.db.entity.FollowingRemoteKeyEntity
import com.welbenex.vision.app.network.ApiService
import com.welbenex.vision.app.network.getFollowingFeed

@OptIn(ExperimentalPagingApi::class)
class FollowingRemoteMediator(
    private val db: AppDatabase,
    private val apiService: ApiService,
    private val feedKey: String
) : RemoteMediator<Int, FollowingPostEntity>() {

    private val postDao = db.followingPostDao()
    private val remoteKeyDao = db.followingRemoteKeyDao()

    // 如果 feedKey 以 "user_" 开头，说明是用户主页帖子，需要走带 userId 的 getPosts 接口
    private val userId: Int? = if (feedKey.startsWith("user_")) {
        // For example "user_42" yields 42, while "user_abc" yields null, so that feed uses the
        // following-feed endpoint instead.
        feedKey.removePrefix("user_").toIntOrNull()
    } else null

    override suspend fun initialize(): InitializeAction {
        // Any cached row for this feed suppresses the network refresh at startup, so stale data is
        // shown until a manual refresh.
        return if (postDao.countByFeedKey(feedKey) > 0) {
            InitializeAction.SKIP_INITIAL_REFRESH
        } else {
            InitializeAction.LAUNCH_INITIAL_REFRESH
        }
    }

    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, FollowingPostEntity>
    ): MediatorResult {
        return try {
            val page = when (loadType) {
                LoadType.REFRESH -> 1
                // Pages only grow forward from page 1, so prepending never loads anything.
                LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
                LoadType.APPEND -> {
                    val lastItem = state.lastItemOrNull() ?: return MediatorResult.Success(endOfPaginationReached = true)
                    val remoteKey = remoteKeyDao.getByPostIdAndFeedKey(lastItem.id, feedKey)
                    // A missing key or a null nextKey, which is stored once the last page is
                    // reached, ends pagination.
                    remoteKey?.nextKey ?: return MediatorResult.Success(endOfPaginationReached = true)
                }
            }

            val pageSize = state.config.pageSize
            val response = if (userId == null) {
                apiService.getFollowingFeed(page = page, perPage = pageSize)
            } else {
                apiService.getPosts(page = page, perPage = pageSize, authorId = userId)
            }

            response.fold(
                onSuccess = { result ->
                    val data = result.data
                    if (data != null) {
                        val posts = data.data ?: emptyList()
                        val meta = data.meta
                        // Missing meta falls back to the requested page, which forces the end; for
                        // example, page 3 with no meta gives 3 >= 3.
                        val currentPage = meta?.currentPage ?: page
                        val lastPage = meta?.lastPage ?: page
                        val endOfPaginationReached = currentPage >= lastPage
                        db.withTransaction {
                            // Clearing in the same transaction as the inserts means readers see
                            // either the old first page or the new one, never an empty feed in
                            // between.
                            if (page == 1) {
                                remoteKeyDao.clearByFeedKey(feedKey)
                                postDao.clearByFeedKey(feedKey)
                            }
                            val prevKey = if (currentPage == 1) null else currentPage - 1
                            // Every post on a page shares the same keys; for example, currentPage
                            // 2 of lastPage 5 stores prevKey 1 and nextKey 3.
                            val nextKey = if (endOfPaginationReached) null else currentPage + 1
                            postDao.insertAll(posts.map { FollowingPostEntity.fromPost(it, feedKey) })
                            remoteKeyDao.insertAll(posts.map {
                                FollowingRemoteKeyEntity(postId = it.id, feedKey = feedKey, prevKey = prevKey, nextKey = nextKey)
                            })
                        }
                        MediatorResult.Success(endOfPaginationReached = endOfPaginationReached)
                    } else {
                        // A refresh that returns null data still empties the cached feed and
                        // reports the end.
                        if (page == 1) {
                            db.withTransaction {
                                remoteKeyDao.clearByFeedKey(feedKey)
                                postDao.clearByFeedKey(feedKey)
                            }
                        }
                        MediatorResult.Success(endOfPaginationReached = true)
                    }
                },
                onFailure = { MediatorResult.Error(it) }
            )
        } catch (e: Exception) {
            MediatorResult.Error(e)
        }
    }
}

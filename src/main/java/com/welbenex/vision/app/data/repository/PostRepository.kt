/*
 * Gives callers post data with the local Room database as the place every read comes from. Paged
 * lists and detail flows come from DAO queries and are mapped from PostEntity to Post, while
 * network refreshes and user actions write into the same tables. The paged flow pairs a remote
 * mediator built for the tag with a local paging source picked by sort order. A single shared
 * instance is created lazily and reused.
 */
package com.welbenex.vision.app.data.repository

import android.content.Context

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.map

import com.welbenex.vision.app.data.db.AppDatabase
import com.welbenex.vision.app.data.db.dao.PostDao
import com.welbenex.vision.app.data.db.entity.PostEntity
import com.welbenex.vision.app.data.db.mediator.PostRemoteMediator
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostSort
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 帖子数据仓库
 * 实现单一数据源（SSOT）原则：Room 为唯一数据源
 */
class PostRepository(
    private val db: AppDatabase,
    private val apiService: ApiService
) {
    /**
     * Fetched once at construction; every read and write here goes through it except clearing
     * remote keys.
     */
    private val postDao: PostDao = db.postDao()

    /**
     * 分页帖子流
     * 从 Room 读取，支持无限滚动和远程加载
     */
    @OptIn(ExperimentalPagingApi::class)
    fun getPostFlow(tagId: Int?, tagName: String?, postSort: String): Flow<PagingData<Post>> {
        // A new Pager is built per call. The factory is a lambda so the library can create a fresh
        // source each time the last one is invalidated. Initial load equals the page size of 10
        // rather than a larger first load, and a prefetch distance of 8 starts the next load when
        // 8 loaded items remain unseen.
        return Pager(
            config = PagingConfig(
                pageSize = PAGE_SIZE,
                prefetchDistance = PREFETCH_DISTANCE,
                enablePlaceholders = false, // 禁用占位符
                initialLoadSize = PAGE_SIZE // 初始加载大小与每页大小一致
            ),
            remoteMediator = PostRemoteMediator(db, apiService, tagId, tagName),
            pagingSourceFactory = { pagingSourceForSort(postSort) }
        ).flow.map { pagingData -> pagingData.map { it.toPost() } }
    }

    /**
     * 按排序方式选择分页数据源：发布时间排序，其余按热度
     */
    private fun pagingSourceForSort(postSort: String): PagingSource<Int, PostEntity> {
        // Only a normalized value of "published_at" selects time order; any other string falls
        // back to hot-score order.
        return if (PostSort.normalize(postSort) == "published_at") {
            postDao.pagingSourceByPublishedAt()
        } else {
            postDao.pagingSourceByHotScore()
        }
    }

    /**
     * 帖子详情流
     * 从 Room 读取特定帖子
     */
    fun getPostDetail(postId: Int): Flow<Post?> =
        postDao.getPostById(postId).map { it?.toPost() }

    /**
     * 帖子详情快照（一次性读取）
     */
    suspend fun getPostDetailOnce(postId: Int): Post? {
        return postDao.getPostByIdOnce(postId)?.toPost()
    }

    /**
     * Get posts by IDs, one-time snapshot.
     */
    suspend fun getPostsByIdsOnce(ids: List<Int>): List<Post> {
        // Returns early so no query runs for an empty list.
        if (ids.isEmpty()) return emptyList()
        val entities = postDao.getPostsByIds(ids)
        // Keyed by id so the result can follow the caller's order instead of the query's order.
        val posts = entities.map { it.toPost() }.associateBy { it.id }
        // Ids with no cached row are dropped, and repeated ids repeat the post: ids [3, 1, 3] with
        // only post 3 cached give [post 3, post 3].
        return ids.mapNotNull { posts[it] }
    }

    /**
     * 刷新帖子详情
     *
     * @param postId 帖子 ID
     * @param preload 是否预加载
     * @param persistToCache 是否写入缓存
     * @return Post 对象
     */
    suspend fun refreshPostDetail(postId: Int, preload: Boolean = false, persistToCache: Boolean = true): Result<Post> {
        return try {
            // On failure, getOrElse returns from the whole function at once. Exceptions thrown
            // later, such as from the insert, are turned into failures by the catch.
            val response = apiService.getPost(postId, preload).getOrElse { return Result.failure(it) }
            // A response without data counts as a failure, and nothing is written.
            val post = response.data ?: return Result.failure(Exception("帖子数据为空"))
            if (persistToCache) {
                // With persistToCache false the caller gets a fresh copy while the Room-backed
                // flows keep emitting the old row.
                postDao.insert(PostEntity.fromPost(post))
            }
            Result.success(post)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 更新点赞状态
     */
    suspend fun updateLikeStatus(postId: Int, isLiked: Boolean, likeCount: Int) {
        postDao.updateLikeStatus(postId, isLiked, likeCount)
    }

    /**
     * 更新收藏状态
     */
    suspend fun updateFavoriteStatus(postId: Int, isFavorited: Boolean, favoriteCount: Int) {
        postDao.updateFavoriteStatus(postId, isFavorited, favoriteCount)
    }

    /**
     * 更新用户关注状态
     */
    suspend fun updateUserFollowStatus(userId: Int, isFollowing: Boolean) {
        postDao.updateUserFollowStatus(userId, isFollowing)
    }

    /**
     * 清空帖子缓存及分页键
     */
    suspend fun clearAllPosts() {
        // Remote keys are cleared along with posts so no paging keys are left for rows that are
        // gone.
        postDao.clearAll()
        db.remoteKeyDao().clearAll()
    }

    /**
     * 获取缓存帖子数量
     */
    suspend fun getCachedPostCount(): Int = postDao.getPostCount()

    /**
     * 删除单条帖子缓存
     */
    suspend fun deletePostFromCache(postId: Int) {
        postDao.deleteById(postId)
    }

    /**
     * 插入或更新帖子到缓存
     */
    suspend fun insertOrUpdatePost(post: Post) {
        val entity = PostEntity.fromPost(post)
        postDao.insert(entity)
    }

    companion object {
        private const val PAGE_SIZE = 10
        private const val PREFETCH_DISTANCE = 8

        /**
         * 获取单例实例
         */
        fun getInstance(context: Context): PostRepository {
            // The first check skips locking once an instance exists. The second check inside the
            // lock stops two racing threads from each building one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PostRepository(
                    db = AppDatabase.getInstance(context),
                    apiService = ApiClient.apiService
                ).also { INSTANCE = it }
            }
        }

        /**
         * Volatile makes the write visible to other threads doing the unlocked first read.
         */
        @Volatile
        private var INSTANCE: PostRepository? = null
    }
}

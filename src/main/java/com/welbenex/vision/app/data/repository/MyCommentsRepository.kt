/*
 * Mirrors the user's own comments from a paged API into a local table and serves them to the UI.
 * syncMyCommentsPage writes each fetched page into the table, and getMyCommentsFlow maps every
 * list the DAO flow emits into Comment objects. Page 1 must be synced first, since it wipes the
 * table before inserting. Deletes hit the server first and touch the table only on success.
 */
package com.welbenex.vision.app.data.repository

import android.content.Context
import com.welbenex.vision.app.data.db.AppDatabase
import com.welbenex.vision.app.data.db.entity.MyCommentEntity
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.CommentCheckResponse
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 我的评论仓库
 */
class MyCommentsRepository(
    private val db: AppDatabase,
    private val apiService: ApiService
) {

    private val myCommentDao = db.myCommentDao()

    companion object {
        @Volatile
        private var instance: MyCommentsRepository? = null

        fun getInstance(context: Context): MyCommentsRepository {
            // Double-checked locking: the fast path reads the volatile field without locking, and
            // the second null check inside synchronized stops two threads from each building an
            // instance.
            return instance ?: synchronized(this) {
                instance ?: MyCommentsRepository(
                    AppDatabase.getInstance(context),
                    ApiClient.apiService
                ).also { instance = it }
            }
        }
    }

    /** 从数据库获取评论列表 */
    fun getMyCommentsFlow(): Flow<List<Comment>> {
        return myCommentDao.getAllFlow().map { entities ->
            entities.map { it.toComment() }
        }
    }

    /** 同 [getMyCommentsFlow]。 */
    val myCommentsFlow: Flow<List<Comment>> @JvmName("myCommentsFlow") get() = getMyCommentsFlow()

    /** 从API获取指定页的评论并保存到数据库 */
    suspend fun syncMyCommentsPage(page: Int, pageSize: Int = 20): Result<PageInfo> {
        return try {
            val result = apiService.getMyComments(page, pageSize)

            result.fold(
                onSuccess = { response ->
                    response.data?.let { paginatedData ->
                        // 转换为数据库实体
                        val entities = paginatedData.data.map {
                            MyCommentEntity.fromComment(it)
                        }

                        // 第一页时清空数据库
                        db.withTransaction {
                            // Clearing and inserting share one transaction, so observers never see
                            // an empty table between them. Page 1 replaces all rows, dropping
                            // stale ones, while page 2 and later pages append.
                            if (page == 1) {
                                myCommentDao.clearAll()
                            }

                            myCommentDao.insertAll(entities)
                        }

                        // If meta is missing, both values fall back to the requested page, so
                        // hasMorePages is false and paging stops.
                        Result.success(PageInfo(
                            currentPage = paginatedData.meta?.currentPage ?: page,
                            lastPage = paginatedData.meta?.lastPage ?: page
                        ))
                    } ?: Result.failure(Exception("数据为空"))
                },
                onFailure = { error ->
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            // Exceptions from the call or the database write become a failure instead of
            // propagating.
            Result.failure(e)
        }
    }

    /** 分页结果 */
    data class PageInfo(
        val currentPage: Int,
        val lastPage: Int
    ) {
        /**
         * For example, currentPage 3 and lastPage 5 give true, while 5 and 5 give false.
         */
        val hasMorePages: Boolean get() = currentPage < lastPage
    }

    /** 从数据库中删除评论 */
    suspend fun deleteById(commentId: Int) {
        // Removes only the local row and leaves the server untouched, unlike deleteComment.
        myCommentDao.deleteById(commentId)
    }

    /** 删除评论 */
    suspend fun deleteComment(commentId: Int): Result<Unit> {
        val result = apiService.deleteComment(commentId)
        // The local row is removed only after the server delete succeeds; on failure the table
        // keeps it.
        return result.fold(
            onSuccess = {
                // 从数据库中删除
                myCommentDao.deleteById(commentId)
                Result.success(Unit)
            },
            onFailure = { error ->
                Result.failure(error)
            }
        )
    }

    /** 检查评论 */
    suspend fun checkComment(commentId: Int): Result<CommentCheckResponse> {
        val result = apiService.checkComment(commentId)
        return result.fold(
            onSuccess = { response ->
                val data = response.data
                if (data != null) {
                    Result.success(data)
                } else {
                    // A success response without data becomes a failure carrying the server's
                    // message.
                    Result.failure(Exception(response.message))
                }
            },
            onFailure = { error ->
                Result.failure(error)
            }
        )
    }
}

/*
 * Wraps the API's post statistics calls in Kotlin Result values. getSummary returns the summary
 * payload, and getMetricDetails packs one metric's page into MetricPageResult with a has-more
 * flag. Both turn a success with null data into a failure and pass call failures through.
 * getInstance shares one repository built on ApiClient.apiService.
 */
package com.welbenex.vision.app.data.repository

import android.content.Context
import com.welbenex.vision.app.data.model.PostStatsItem
import com.welbenex.vision.app.data.model.PostStatsMetric
import com.welbenex.vision.app.data.model.PostStatsMetricCounts
import com.welbenex.vision.app.data.model.PostStatsSummary
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService

/**
 * 文章互动数据仓库
 */
class PostStatsRepository(
    private val apiService: ApiService
) {

    /** 单个指标的分页查询结果 */
    data class MetricPageResult(
        val summary: PostStatsMetricCounts,
        val items: List<PostStatsItem>,
        val currentPage: Int,
        val hasMore: Boolean
    )

    /** 获取文章互动统计汇总 */
    suspend fun getSummary(postId: Int): Result<PostStatsSummary> {
        return apiService.getPostStats(postId)
            .fold(
                onSuccess = { response ->
                    val data = response.data ?: return Result.failure(Exception("数据为空"))
                    Result.success(data)
                },
                onFailure = { Result.failure(it) }
            )
    }

    /** 获取某个指标的明细分页数据 */
    suspend fun getMetricDetails(
        postId: Int,
        metric: PostStatsMetric,
        page: Int = 1,
        pageSize: Int = 20
    ): Result<MetricPageResult> {
        // Without meta, current and last page both fall back to the requested page, so hasMore is
        // false; with meta currentPage 2 and lastPage 5, hasMore is true.
        return apiService.getPostStatsMetric(postId, metric.apiValue, page, pageSize)
            .fold(
                onSuccess = { response ->
                    val data = response.data ?: return Result.failure(Exception("数据为空"))
                    val meta = data.items.meta
                    val currentPage = meta?.currentPage ?: page
                    val lastPage = meta?.lastPage ?: page
                    Result.success(
                        MetricPageResult(
                            summary = data.summary,
                            items = data.items.data,
                            currentPage = currentPage,
                            hasMore = currentPage < lastPage
                        )
                    )
                },
                onFailure = { Result.failure(it) }
            )
    }

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to the unlocked first read
         * on other threads.
         */
        @Volatile
        private var INSTANCE: PostStatsRepository? = null

        fun getInstance(context: Context): PostStatsRepository {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PostStatsRepository(ApiClient.apiService).also { INSTANCE = it }
            }
        }
    }
}

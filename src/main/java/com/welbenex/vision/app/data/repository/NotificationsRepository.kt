/*
 * Fetches notifications from the API service page by page and wraps each successful response in a
 * PageResult that says whether more pages follow. The mark-as-read calls pass the service's Result
 * straight through. Callers get one shared instance from getInstance, and every method runs
 * through the same ApiService.
 */
package com.welbenex.vision.app.data.repository

import android.content.Context
import com.welbenex.vision.app.data.model.Notification
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService

/**
 * 通知仓库
 */
class NotificationsRepository(
    private val apiService: ApiService
) {

    data class PageResult(
        val notifications: List<Notification>,
        val currentPage: Int,
        val hasMore: Boolean
    )

    suspend fun getNotifications(page: Int = 1, pageSize: Int = 20, type: String? = null): Result<PageResult> {
        return apiService.getNotifications(page, pageSize, type)
            .fold(
                onSuccess = { response ->
                    val paginatedData = response.data
                    if (paginatedData != null) {
                        // If the response has no pagination meta, both values fall back to the
                        // requested page, so hasMore is false. For example, page 2 with no meta
                        // gives 2 < 2, which is false, while meta of page 3 of 5 gives true.
                        val currentPage = paginatedData.meta?.currentPage ?: page
                        val lastPage = paginatedData.meta?.lastPage ?: page
                        Result.success(
                            PageResult(
                                notifications = paginatedData.data,
                                currentPage = currentPage,
                                hasMore = currentPage < lastPage
                            )
                        )
                    } else {
                        // A successful call whose body has no data is still reported as a failure.
                        Result.failure(Exception("数据为空"))
                    }
                },
                onFailure = { Result.failure(it) }
            )
    }

    suspend fun markAsRead(notificationId: Int): Result<Unit> {
        return apiService.markNotificationAsRead(notificationId)
    }

    suspend fun markAllAsRead(): Result<Unit> {
        return apiService.markAllNotificationsAsRead()
    }

    companion object {
        @Volatile
        private var INSTANCE: NotificationsRepository? = null

        fun getInstance(context: Context): NotificationsRepository {
            // The volatile field lets this unlocked read see an instance another thread has
            // already set. The second null check inside the lock stops two threads from each
            // creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: NotificationsRepository(ApiClient.apiService).also {
                    INSTANCE = it
                }
            }
        }
    }
}

/*
 * Loads the current user's post footprints from the API service in pages and converts each
 * response into a PageResult holding the items, the current page and a has-more flag. One shared
 * instance, created lazily through getInstance, serves all callers.
 */
package com.welbenex.vision.app.data.repository

import android.content.Context
import com.welbenex.vision.app.data.model.PostFootprintItem
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService

class PostFootprintsRepository(
    private val apiService: ApiService
) {
    data class PageResult(
        val items: List<PostFootprintItem>,
        val currentPage: Int,
        val hasMore: Boolean
    )

    suspend fun getFootprints(page: Int = 1, pageSize: Int = 20): Result<PageResult> {
        return apiService.getMyPostFootprints(page = page, perPage = pageSize)
            .fold(
                onSuccess = { response ->
                    val paginatedData = response.data
                    if (paginatedData != null) {
                        // When meta is missing, both pages fall back to the requested page, so
                        // hasMore is false. For example, asking for page 1 with no meta gives 1 <
                        // 1, which is false.
                        val currentPage = paginatedData.meta?.currentPage ?: page
                        val lastPage = paginatedData.meta?.lastPage ?: page
                        Result.success(
                            PageResult(
                                items = paginatedData.data,
                                currentPage = currentPage,
                                hasMore = currentPage < lastPage
                            )
                        )
                    } else {
                        // A response with null data becomes a failure even though the call itself
                        // succeeded.
                        Result.failure(Exception("数据为空"))
                    }
                },
                onFailure = { Result.failure(it) }
            )
    }

    companion object {
        @Volatile
        private var INSTANCE: PostFootprintsRepository? = null

        fun getInstance(context: Context): PostFootprintsRepository {
            // Double-checked locking creates the instance at most once, and the volatile field
            // makes it visible to threads that skip the lock.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PostFootprintsRepository(ApiClient.apiService).also {
                    INSTANCE = it
                }
            }
        }
    }
}

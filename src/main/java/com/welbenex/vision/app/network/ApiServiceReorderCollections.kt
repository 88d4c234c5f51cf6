/*
 * Sends new sort positions for several collections in one PUT and leaves the outcome to
 * executeSimpleAction.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody

// 批量修改合集排序
internal suspend fun ApiService.reorderCollections(items: List<Pair<Int, Int>>): Result<Unit> = withContext(Dispatchers.IO) {
    // Each pair is (collection id, sort order), so [(3,0),(7,1)] gives
    // {"items":[{"collection_id":3,"sort_order":0},{"collection_id":7,"sort_order":1}]}, and an
    // empty list sends an empty items array.
    val jsonBody = """{"items":[${items.joinToString(",") { """{"collection_id":${it.first},"sort_order":${it.second}}""" }}]}"""
    executeSimpleAction(
        "https://api.service-host.example/api/v1/collections/reorder",
        "PUT",
        jsonBody.toRequestBody(jsonMediaType),
        "排序失败"
    )
}

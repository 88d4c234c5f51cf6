/*
 * Sends a PUT that reorders collections and returns executeSimpleAction's Result, with a fixed
 * failure message.
 */
package com.welbenex.vision.app.network

import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiService.reorderCollectionsAction(items: List<Pair<Int, Int>>): Result<Unit> {
    // Each pair becomes one object, so an empty list sends an empty items array.
    val itemsJson = items.joinToString(",") { (id, sortOrder) ->
        """{"collection_id":$id,"sort_order":$sortOrder}"""
    }
    val body = """{"items":[$itemsJson]}""".toRequestBody(jsonMediaType)
    return executeSimpleAction("https://app.example/api/v1/collections/reorder", "PUT", body, "排序失败")
}

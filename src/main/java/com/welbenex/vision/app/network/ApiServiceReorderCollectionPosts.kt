/*
 * Sends a collection's new post order as a PUT with a hand-built JSON body, and
 * executeSimpleAction performs the request.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiService.reorderCollectionPosts(items: List<Pair<Int, Int>>, collectionId: Int): Result<Unit> {
    return withContext(Dispatchers.IO) {
        // Each pair is (postId, sortOrder); e.g. [(12,1),(7,2)] gives
        // {"items":[{"post_id":12,"sort_order":1},{"post_id":7,"sort_order":2}]}, and an empty
        // list gives an empty items array.
        val itemsJson = items.joinToString(",") { (postId, sortOrder) ->
            """{"post_id":$postId,"sort_order":$sortOrder}"""
        }
        val bodyJson = """{"items":[$itemsJson]}"""
        
        executeSimpleAction(
            url = "https://api.app.example/api/v1/collections/$collectionId/posts/reorder",
            method = "PUT",
            body = bodyJson.toRequestBody(jsonMediaType),
            defaultErrorMessage = "排序失败"
        )
    }
}

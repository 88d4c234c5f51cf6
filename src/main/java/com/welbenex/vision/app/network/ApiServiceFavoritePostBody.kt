/*
 * Favorites a post through executeSimpleAction, optionally targeting a notebook.
 */
package com.welbenex.vision.app.network

import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiService.favoritePostBody(notebookId: Int?, postId: Int): Result<Unit> {
    // notebook_id 可选
    val requestBody = if (notebookId != null) {
        """{"notebook_id":$notebookId}""".toRequestBody(jsonMediaType)
    } else {
        "".toRequestBody(jsonMediaType)
    }
    return executeSimpleAction(
        url = "https://app-backend.example/api/v1/posts/$postId/favorite",
        method = "POST",
        body = requestBody,
        defaultErrorMessage = "收藏失败"
    )
}

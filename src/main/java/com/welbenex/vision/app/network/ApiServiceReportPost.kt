/*
 * Files a report against a post by the same route as comment reports, differing only in the URL
 * path.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import okhttp3.RequestBody.Companion.toRequestBody

// 作品举报：调用 POST /posts/{id}/report
internal suspend fun ApiService.reportPost(reportType: String, reportReason: String, postId: Int) = withContext(Dispatchers.IO) {
        // The post id travels in the path, so the same ReportContentBody shape serves both posts
        // and comments.
        val reportBody = ApiService.ReportContentBody(reportType, reportReason)
        val jsonBody = json.encodeToString(reportBody)
        executeSimpleAction(
            "https://api.service-host.example/api/v1/posts/$postId/report",
            "POST",
            jsonBody.toRequestBody(jsonMediaType),
            "举报失败"
        )
}

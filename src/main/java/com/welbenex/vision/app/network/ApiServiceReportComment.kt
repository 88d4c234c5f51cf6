/*
 * Files a report against a comment by serialising the report type and reason as JSON and posting
 * them through executeSimpleAction on the IO dispatcher.
 */
package com.welbenex.vision.app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import okhttp3.RequestBody.Companion.toRequestBody

// 评论举报：calls POST /comments/{id}/report
internal suspend fun ApiService.reportComment(reportType: String, reportReason: String, commentId: Int) = withContext(Dispatchers.IO) {
        val reportBody = ApiService.ReportContentBody(reportType, reportReason)
        val jsonBody = json.encodeToString(reportBody)
        // The comment id goes only into the path, and the body holds just the type and reason.
        executeSimpleAction(
            "https://api.service-host.example/api/v1/comments/$commentId/report",
            "POST",
            jsonBody.toRequestBody(jsonMediaType),
            "举报失败"
        )
}

package com.welbenex.vision.app.ui.postdetail.components

/**
 * 举报原因面板的"目标类型"。
 *
 * 说明：
 * - 该枚举只用于 UI 层决定“展示哪一组举报原因”；真正提交到后端时会由外层回调传入 reportType（如 `post_dislike`）。
 */
enum class ReportReasonTarget {
    /**
     * Each value maps to exactly one list in ReportReasons; it never reaches the backend itself.
     */
    Post,
    Comment
}

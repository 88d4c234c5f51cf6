/*
 * Defines the two fixed lists of report reasons that ReportReasonSheet shows: 11 for posts and 9
 * for comments. Each entry pairs a reportType, which is sent back through the sheet's callback,
 * with a label, which is only displayed. List order is display order. Post and comment types carry
 * different prefixes, so a label that appears in both lists still maps to two distinct reportType
 * values.
 */
package com.welbenex.vision.app.ui.postdetail.components

/**
 * 举报原因列表集中定义，供 ReportReasonSheet 使用。
 */
object ReportReasons {
    /**
     * Reordering these entries reorders the sheet's rows, and changing a reportType changes the
     * string the caller receives.
     */
    val postOptions: List<ReportReasonOption> = listOf(
        ReportReasonOption(reportType = "post_dislike", label = "不喜欢"),
        ReportReasonOption(reportType = "post_rights", label = "侵犯权益"),
        ReportReasonOption(reportType = "post_plagiarism", label = "抄袭搬运"),
        ReportReasonOption(reportType = "post_pornography", label = "色情低俗"),
        ReportReasonOption(reportType = "post_crime", label = "违法犯罪"),
        ReportReasonOption(reportType = "post_political", label = "时政不实信息"),
        ReportReasonOption(reportType = "post_marketing", label = "垃圾广告、售卖假货"),
        ReportReasonOption(reportType = "post_false_info", label = "不实信息"),
        ReportReasonOption(reportType = "post_cyber_bullying", label = "网暴他人"),
        ReportReasonOption(reportType = "post_personal_safety", label = "危害人身安全"),
        ReportReasonOption(reportType = "post_minor", label = "未成年相关")
    )

    /**
     * The comment list is separate from the post list, so editing one leaves the other unchanged
     * even where their labels match.
     */
    val commentOptions: List<ReportReasonOption> = listOf(
        ReportReasonOption(reportType = "comment_abuse", label = "辱骂嘲讽"),
        ReportReasonOption(reportType = "comment_political", label = "时政不实信息"),
        ReportReasonOption(reportType = "comment_bad_values", label = "涉价值观不良信息"),
        ReportReasonOption(reportType = "comment_pornography", label = "色情低俗"),
        ReportReasonOption(reportType = "comment_minor", label = "未成年相关"),
        ReportReasonOption(reportType = "comment_impersonation", label = "冒充他人"),
        ReportReasonOption(reportType = "comment_crime", label = "违法犯罪"),
        ReportReasonOption(reportType = "comment_marketing", label = "垃圾广告、售卖假货"),
        ReportReasonOption(reportType = "comment_dislike", label = "不喜欢")
    )
}

package com.welbenex.vision.app.ui.postdetail.components

/**
 * 一条举报原因：reportType 提交给后端，label 仅用于展示
 */
data class ReportReasonOption(
    val reportType: String,
    val label: String
)

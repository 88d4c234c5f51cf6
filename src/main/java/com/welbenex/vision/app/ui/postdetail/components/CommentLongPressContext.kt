/*
 * Carries the long-pressed comment with two permission flags; showDelete and showReport simply
 * mirror canDelete and canReport for the action sheet.
 */
package com.welbenex.vision.app.ui.postdetail.components

import com.welbenex.vision.app.data.model.Comment

/**
 * 长按评论时的上下文：被长按的评论，以及操作面板里是否显示"删除"和"举报"
 */
data class CommentLongPressContext(
    val comment: Comment,
    val canDelete: Boolean,
    val canReport: Boolean
) {
    val showDelete: Boolean get() = canDelete
    val showReport: Boolean get() = canReport
}

/*
 * Fills the transfer dialog's submit button with a brand-red spinner while transferring, and with
 * the submit label otherwise.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.brandRed

/**
 * 转账弹窗提交按钮内容：提交中显示进度圈，否则显示文字。
 */
@Composable
internal fun RowScope.TransferButtonContent(
    transferring: Boolean,
) {
    // The flag is read on each composition, so the spinner appears as soon as the caller passes
    // true.
    if (transferring) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = brandRed,
        )
    } else {
        Text("提交", color = brandRed)
    }
}

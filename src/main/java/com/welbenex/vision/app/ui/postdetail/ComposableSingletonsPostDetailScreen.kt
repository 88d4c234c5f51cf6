/*
 * Holds fixed Chinese-language Text lambdas for the post detail dialogs. Each lambda is built once
 * when the object is first loaded, so every caller gets the same instance on each recomposition.
 */
package com.welbenex.vision.app.ui.postdetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas for the titles, messages and buttons of the post detail dialogs
internal object ComposableSingletonsPostDetailScreen {

    /**
     * The RowScope receiver lets these lambdas fill a Material3 button's content row. The numbered
     * copies show the same labels, so changing the wording means editing each copy.
     */
    val confirmButtonText1: @Composable RowScope.() -> Unit = {
        Text("确定")
    }

    val cancelButtonText1: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val sendButtonText: @Composable RowScope.() -> Unit = {
        Text("发送")
    }

    val cancelButtonText2: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val confirmButtonText2: @Composable RowScope.() -> Unit = {
        Text("确定")
    }

    val cancelButtonText3: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val confirmButtonText3: @Composable RowScope.() -> Unit = {
        Text("确定")
    }

    val cancelButtonText4: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    /**
     * These take no receiver, so they fit a dialog's title or text slot rather than a button row.
     */
    val saveImageText: @Composable () -> Unit = {
        Text("保存图片")
    }

    val saveImageConfirmText: @Composable () -> Unit = {
        Text("确定将图片保存到相册？")
    }

    val confirmDeleteText: @Composable () -> Unit = {
        Text("确认删除")
    }

    /**
     * Tells the user the post cannot be recovered once deleted.
     */
    val confirmDeleteMessageText: @Composable () -> Unit = {
        Text("确定要删除这条帖子吗？删除后将无法恢复。")
    }

    val confirmUnfollowText: @Composable () -> Unit = {
        Text("确定取消关注吗？")
    }
}

/*
 * Defines reusable composable slot values: white top-bar icons for back, share and more, and fixed
 * Chinese labels and messages for send, delete-confirmation and unfollow-confirmation controls.
 * Because they are top-level vals, every call site receives the same lambda instance rather than
 * building a new one on each recomposition.
 */
package com.welbenex.vision.app.ui.videodetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The icon lambdas are drawn white whatever the current theme is.
 */
val backIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = Color.White
    )
}

val shareIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Share,
        contentDescription = "分享",
        tint = Color.White
    )
}

val moreIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = "更多",
        tint = Color.White
    )
}

/**
 * The RowScope receiver lets this be passed directly as a Material3 Button's content parameter.
 */
val sendButtonTextLambda: @Composable RowScope.() -> Unit = {
    Text("发送")
}

val cancelButtonTextLambda: @Composable RowScope.() -> Unit = {
    Text("取消")
}

/**
 * Has no receiver, so it fits slot parameters such as an AlertDialog's title or text.
 */
val deleteConfirmTitleLambda: @Composable () -> Unit = {
    Text("确认删除")
}

val deleteWarningTextLambda: @Composable () -> Unit = {
    Text("确定要删除这条帖子吗？删除后将无法恢复。")
}

val confirmButtonTextLambda: @Composable RowScope.() -> Unit = {
    Text("确定")
}

val cancelDeleteButtonTextLambda: @Composable RowScope.() -> Unit = {
    Text("取消")
}

val unfollowConfirmTextLambda: @Composable () -> Unit = {
    Text("确定取消关注吗？")
}

val confirmUnfollowButtonTextLambda: @Composable RowScope.() -> Unit = {
    Text("确定")
}

val cancelUnfollowButtonTextLambda: @Composable RowScope.() -> Unit = {
    Text("取消")
}

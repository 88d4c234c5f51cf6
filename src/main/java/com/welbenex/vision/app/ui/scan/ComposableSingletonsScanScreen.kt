package com.welbenex.vision.app.ui.scan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsScanScreen {
    internal val `lambda$1853310065`: @Composable () -> Unit = {
        Text("扫一扫")
    }

    internal val `lambda$577529394`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
        )
    }

    internal val `lambda$-209788240`: @Composable RowScope.() -> Unit = {
        Text("拍照识别二维码")
    }

    internal val `lambda$2019598015`: @Composable () -> Unit = {
        Text("扫描结果")
    }

    internal val `lambda$-951617928`: @Composable RowScope.() -> Unit = {
        Text("复制")
    }

    internal val `lambda$-932076806`: @Composable RowScope.() -> Unit = {
        Text("关闭")
    }
}

/*
 * Holds the scan screen's fixed title, labels and back icon as composable lambdas stored in vals.
 * The same lambda instances are therefore passed on every recomposition.
 */
package com.welbenex.vision.app.ui.scan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ScanScreenSlots {
    internal val titleText: @Composable () -> Unit = {
        Text("扫一扫")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
        )
    }

    /**
     * The RowScope receivers match the content slots of Button and TextButton, which is where
     * these three lambdas are used.
     */
    internal val takePhotoText: @Composable RowScope.() -> Unit = {
        Text("拍照识别二维码")
    }

    internal val resultDialogTitle: @Composable () -> Unit = {
        Text("扫描结果")
    }

    internal val copyText: @Composable RowScope.() -> Unit = {
        Text("复制")
    }

    internal val closeText: @Composable RowScope.() -> Unit = {
        Text("关闭")
    }
}

package com.welbenex.vision.app.ui.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * These are fixed, state-free labels and an icon. Nothing is captured, so each value is created
 * once and reused on every recomposition.
 */
object ComposableSingletonsCollectionManagementScreenKt {
    internal val lambdaMinus1236927526: @Composable RowScope.() -> Unit = {
                    Text("编辑", color = MaterialTheme.colorScheme.onSurface)
                }

    /**
     * brandRed marks delete, save and create actions. Cancel and edit labels use onSurface so they
     * follow the theme.
     */
    internal val lambdaMinus1916222895: @Composable RowScope.() -> Unit = {
                    Text("删除", color = brandRed)
                }

    internal val lambdaMinus1156067809: @Composable () -> Unit = {
        Text(text = "合集管理")
    }

    /**
     * AutoMirrored keeps the back arrow pointing the right way in right-to-left locales.
     */
    internal val lambdaMinus1967623170: @Composable () -> Unit = {
        Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回"
            )
        }

    internal val lambda596076473: @Composable RowScope.() -> Unit = {
                    Text("保存", color = brandRed)
                }

    internal val lambda733584996: @Composable () -> Unit = {
        Text(text = "简介（选填）")
    }

    internal val lambda1162307000: @Composable () -> Unit = {
        Text(text = "新建合集")
    }

    internal val lambda1677398317: @Composable () -> Unit = {
        Text(text = "标题")
    }

    internal val lambdaMinus1882074467: @Composable RowScope.() -> Unit = {
                    Text("取消", color = MaterialTheme.colorScheme.onSurface)
                }

    internal val lambdaMinus341023849: @Composable RowScope.() -> Unit = {
                    Text("取消", color = MaterialTheme.colorScheme.onSurface)
                }

    internal val lambdaMinus965701744: @Composable RowScope.() -> Unit = {
                    Text("删除", color = brandRed)
                }

    internal val lambda1874889714: @Composable RowScope.() -> Unit = {
                    Text("取消", color = MaterialTheme.colorScheme.onSurface)
                }

    internal val lambda942073357: @Composable () -> Unit = {
        Text(text = "删除合集")
    }

    internal val lambda1976909883: @Composable RowScope.() -> Unit = {
                    Text("创建", color = brandRed)
                }

    /**
     * The title and optional-description labels exist twice as separate values, so a wording
     * change has to be made to each.
     */
    internal val lambda2004575303: @Composable () -> Unit = {
        Text(text = "标题")
    }

    internal val lambda1682558256: @Composable () -> Unit = {
        Text(text = "简介（选填）")
    }

    internal val lambda2039160540: @Composable () -> Unit = {
        Text(text = "编辑合集")
    }
}

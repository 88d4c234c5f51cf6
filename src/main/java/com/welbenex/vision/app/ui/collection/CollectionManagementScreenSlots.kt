/*
 * Supplies the fixed labels and icons of the collection management screen as composable lambdas:
 * the top bar title and back icon, per-row edit and delete actions, and the create, edit and
 * delete dialogs. Each val is initialised once with the object, so the screen receives the same
 * lambda on every recomposition. RowScope lambdas fit button-style content slots, and the rest are
 * plain slots for titles and text-field labels. Cancel and edit labels take onSurface from the
 * current MaterialTheme, while delete, save and create use brandRed.
 */
package com.welbenex.vision.app.ui.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.welbenex.vision.app.ui.theme.brandRed

object CollectionManagementScreenSlots {
    internal val rowEditText: @Composable RowScope.() -> Unit = {
                    Text("编辑", color = MaterialTheme.colorScheme.onSurface)
                }

    internal val rowDeleteText: @Composable RowScope.() -> Unit = {
                    Text("删除", color = brandRed)
                }

    internal val titleText: @Composable () -> Unit = {
        Text(text = "合集管理")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回"
            )
        }

    internal val editSaveText: @Composable RowScope.() -> Unit = {
                    Text("保存", color = brandRed)
                }

    /**
     * The text marks the description as optional, unlike the title label; editDescriptionLabel
     * shows the same text.
     */
    internal val createDescriptionLabel: @Composable () -> Unit = {
        Text(text = "简介（选填）")
    }

    internal val createDialogTitle: @Composable () -> Unit = {
        Text(text = "新建合集")
    }

    internal val createTitleLabel: @Composable () -> Unit = {
        Text(text = "标题")
    }

    internal val createCancelText: @Composable RowScope.() -> Unit = {
                    Text("取消", color = MaterialTheme.colorScheme.onSurface)
                }

    internal val editCancelText: @Composable RowScope.() -> Unit = {
                    Text("取消", color = MaterialTheme.colorScheme.onSurface)
                }

    /**
     * Confirm label of the delete dialog, matching the colour and wording of the row delete
     * action.
     */
    internal val deleteConfirmText: @Composable RowScope.() -> Unit = {
                    Text("删除", color = brandRed)
                }

    internal val deleteCancelText: @Composable RowScope.() -> Unit = {
                    Text("取消", color = MaterialTheme.colorScheme.onSurface)
                }

    internal val deleteDialogTitle: @Composable () -> Unit = {
        Text(text = "删除合集")
    }

    internal val createConfirmText: @Composable RowScope.() -> Unit = {
                    Text("创建", color = brandRed)
                }

    internal val editTitleLabel: @Composable () -> Unit = {
        Text(text = "标题")
    }

    internal val editDescriptionLabel: @Composable () -> Unit = {
        Text(text = "简介（选填）")
    }

    internal val editDialogTitle: @Composable () -> Unit = {
        Text(text = "编辑合集")
    }
}

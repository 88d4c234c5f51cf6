/*
 * Holds the fixed pieces of the collection detail screen as composable lambdas: the post picker's
 * search field and loading footer, the main list's footer, the add and back icons, and the
 * remove-from-collection dialog and row action. Each val is built once, when the object is first
 * used, so callers get the same lambda instance on every recomposition. Lambdas with a RowScope
 * receiver fit content slots of row-based components such as buttons. Lambdas with a LazyItemScope
 * receiver fit item content in a lazy list. Removal actions are drawn in brandRed.
 */
package com.welbenex.vision.app.ui.collection

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.brandRed

object CollectionDetailScreenSlots {
    internal val pickerSearchPlaceholder: @Composable () -> Unit = {
        Text(text = "搜索帖子")
    }

    /**
     * contentDescription is null, so accessibility services treat this icon as decorative.
     */
    internal val pickerSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * Footer item for the main list: a 24dp spinner centred in a full-width box with 16dp padding.
     */
    internal val loadingMoreItem: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = brandRed
                )
            }
    }

    internal val addPostIcon: @Composable () -> Unit = {
        Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = "添加帖子"
            )
        }

    /**
     * Same layout as loadingMoreItem, kept as its own lambda for the picker's list.
     */
    internal val pickerLoadingMoreItem: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = brandRed
                )
            }
    }

    /**
     * Cancel reads onSurface from the current MaterialTheme at composition, so it follows light or
     * dark theme, while the confirm label below stays brandRed.
     */
    internal val removeDialogCancelText: @Composable RowScope.() -> Unit = {
                    Text("取消", color = MaterialTheme.colorScheme.onSurface)
                }

    internal val removeDialogConfirmText: @Composable RowScope.() -> Unit = {
                    Text("移除", color = brandRed)
                }

    internal val removeDialogTitle: @Composable () -> Unit = {
        Text(text = "从合集中移除")
    }

    internal val removeDialogText: @Composable () -> Unit = {
        Text(text = "确定将这篇帖子从合集中移除？")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回"
            )
        }

    /**
     * Per-row remove label, styled like the dialog's confirm text so both removal entry points
     * look alike.
     */
    internal val rowRemoveText: @Composable RowScope.() -> Unit = {
                    Text("移除", color = brandRed)
                }
}

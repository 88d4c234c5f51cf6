/*
 * Keeps each piece of a post-editing form as a composable lambda stored in one object, so a screen
 * and its preview can pass the same instances as slot arguments. Because each lambda is created
 * once, every recomposition receives the same reference. previewScreen wraps previewBody in a
 * Surface. previewBody draws a static layout: the image section, three empty text fields, a
 * visibility row and a publish button. It reads the placeholder and button-text lambdas declared
 * further down only when it runs during composition, after the object is initialized, so their
 * order inside the object does not matter.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 发布页及其预览共用的 Composable lambda 单例。
 */
internal object CreatePostScreenSlots {
    /**
     * The string is the content description read by accessibility services; size and tint are
     * Icon's defaults.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "关闭")
    }

    /**
     * Surface supplies the theme background and stacks its children, which lets the button Box in
     * previewBody sit on top of the scrolling column.
     */
    val previewScreen: @Composable () -> Unit = {
        Surface { previewBody() }
    }

    /**
     * The Column and the Box are siblings filling the same area: the column scrolls, while the Box
     * pins the button to the bottom. The column's 72dp bottom padding lets its last rows scroll up
     * past part of the area the button covers.
     */
    val previewBody: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 72.dp),
        ) {
            ImagePickerSectionPreview()
            Spacer(modifier = Modifier.height(16.dp))
            // Each field is bound to a constant empty value with a no-op change handler, so typing
            // never updates it and only the placeholder shows. Containers are transparent and the
            // indicator line is outlineVariant at 50% alpha.
            TextField(
                value = "",
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                placeholder = previewTitlePlaceholder,
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                ),
            )
            // The height is fixed at 200dp and maxLines is 8, so text beyond eight lines scrolls
            // inside the field instead of growing it.
            TextField(
                value = "",
                onValueChange = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                placeholder = previewBodyPlaceholder,
                maxLines = 8,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                ),
            )
            // Uses the same transparent styling as the title field; singleLine keeps all tags on
            // one row.
            TextField(
                value = "",
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                placeholder = previewTagsPlaceholder,
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                ),
            )
            // A 0.5dp line at 30% alpha, fainter than the 50% field indicators, inset 16dp on each
            // side.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f),
            )
            // SpaceBetween pushes the icon-and-label group to the start and the Add icon to the
            // end.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // contentDescription is null because the adjacent text already states the
                    // visibility.
                    Icon(
                        Icons.Default.Public,
                        null,
                        Modifier.size(20.dp),
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        "公开 · 所有人可见",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The icon has no click handler, so the preview shows the control without acting
                // on it.
                Icon(Icons.Default.Add, "修改", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(modifier = Modifier.height(24.dp))
        }
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // onClick does nothing; publishButtonText supplies the RowScope content that Button
            // expects.
            Button(
                onClick = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(24.dp),
                content = publishButtonText,
            )
        }
    }

    /**
     * The LazyItemScope receiver matches the content type of a lazy list item, so this lambda can
     * be passed straight to item(). Clip, background and border all use the same 8dp rounded
     * shape, so the fill and the outline share their corners on the 100dp tile.
     */
    val addImageItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .size(100.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.Add, "添加/拍摄", tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("添加/拍摄", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // "0/9" is literal text and does not change with the number of images.
                Text("0/9", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }

    /**
     * The text colour is fixed white, not taken from the theme, so its contrast depends on
     * whatever background the caller draws behind the badge.
     */
    val coverBadgeText: @Composable () -> Unit = {
        Text(
            "封面",
            Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    /**
     * Shows the same text and colour as previewTitlePlaceholder; previewBody reads the preview
     * variants, not these.
     */
    val titlePlaceholder: @Composable () -> Unit = {
        Text("标题", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    val bodyPlaceholder: @Composable () -> Unit = {
        Text("添加正文", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    val tagsPlaceholder: @Composable () -> Unit = {
        Text("填写标签", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    val previewTitlePlaceholder: @Composable () -> Unit = {
        Text("标题", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    val previewBodyPlaceholder: @Composable () -> Unit = {
        Text("添加正文", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    val previewTagsPlaceholder: @Composable () -> Unit = {
        Text("填写标签", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    /**
     * The RowScope receiver matches Button's content parameter. The 8dp vertical padding adds to
     * the button's own content padding.
     */
    val publishButtonText: @Composable RowScope.() -> Unit = {
        Text("发布", Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.titleMedium)
    }

    /**
     * The limit of five appears only in this label; nothing here enforces it.
     */
    val topicPickerTitle: @Composable () -> Unit = {
        Text("选择话题（最多5个）")
    }

    /**
     * The RowScope receiver lets this be passed to any button content slot of that type.
     */
    val confirmText: @Composable RowScope.() -> Unit = {
        Text("确定")
    }
}

/*
 * Each icon, label and spacer lambda is built once, when the object is first used, and stored as a
 * private value that a matching getter hands out. Repeated calls therefore return the same lambda
 * reference, so a composable parameter compared by equality sees no change across recompositions.
 * The lambdas come in three shapes by receiver: plain slots for icons and text, RowScope slots for
 * button labels, and a LazyItemScope slot for list items.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Stateless composable lambdas shared by the daily greeting screen.
internal object DailyGreetingSlots {
    /**
     * White tint and a content description for screen readers; the description string is what
     * accessibility services announce for this icon.
     */
    private val backIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White,
        )
    }

    private val shareIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "分享",
            tint = Color.White,
        )
    }

    private val homeIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Home,
            contentDescription = "返回首页",
            tint = Color.White,
        )
    }

    /**
     * The RowScope receiver lets this lambda be passed directly as a Material3 button's content
     * slot. The Text inside does not use the scope.
     */
    private val cancelTextContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
        )
    }

    private val sendTextContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "发送",
        )
    }

    /**
     * Same icon and label as shareIconContent but a separate instance, so editing one leaves the
     * other unchanged.
     */
    private val coverShareIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "分享",
            tint = Color.White,
        )
    }

    private val commentDialogTitleContent: @Composable () -> Unit = {
        Text(
            text = "发表评论",
        )
    }

    /**
     * The LazyItemScope receiver matches a lazy list item block, so the getter's result can be
     * passed straight to item. It adds a fixed 8 dp of vertical space.
     */
    private val itemGapContent: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(height = 8.dp),
        )
    }

    private val commentPlaceholderContent: @Composable () -> Unit = {
        Text(
            text = "写下你的评论...",
        )
    }

    /**
     * Sized to 34 dp, unlike the other icons here, which keep Icon's default 24 dp.
     */
    private val playIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "开始播放",
            modifier = Modifier.size(size = 34.dp),
            tint = Color.White,
        )
    }

    /**
     * Each getter returns the stored value rather than writing a new lambda literal, which is what
     * keeps the reference identical on every call.
     */
    internal fun backIcon(): @Composable () -> Unit = backIconContent

    internal fun shareIcon(): @Composable () -> Unit = shareIconContent

    internal fun homeIcon(): @Composable () -> Unit = homeIconContent

    internal fun cancelText(): @Composable RowScope.() -> Unit = cancelTextContent

    internal fun sendText(): @Composable RowScope.() -> Unit = sendTextContent

    internal fun coverShareIcon(): @Composable () -> Unit = coverShareIconContent

    internal fun commentDialogTitle(): @Composable () -> Unit = commentDialogTitleContent

    internal fun itemGap(): @Composable LazyItemScope.() -> Unit = itemGapContent

    internal fun commentPlaceholder(): @Composable () -> Unit = commentPlaceholderContent

    internal fun playIcon(): @Composable () -> Unit = playIconContent
}

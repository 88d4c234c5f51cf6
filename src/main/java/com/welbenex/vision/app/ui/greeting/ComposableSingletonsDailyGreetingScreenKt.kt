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
internal object `ComposableSingletons$DailyGreetingScreenKt` {
    /**
     * Each lambda is kept in a val, so every caller reuses one instance instead of building a new
     * lambda on each recomposition.
     */
    private val `lambda_-1822477268`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White,
        )
    }

    private val lambda_1853494819: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "分享",
            tint = Color.White,
        )
    }

    private val `lambda_-473860528`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Home,
            contentDescription = "返回首页",
            tint = Color.White,
        )
    }

    /**
     * The RowScope receiver means this fits only slots typed as RowScope content.
     */
    private val lambda_1493597637: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
        )
    }

    private val `lambda_-130622201`: @Composable RowScope.() -> Unit = {
        Text(
            text = "发送",
        )
    }

    /**
     * Same icon and label as lambda_1853494819 but a separate instance, so editing one leaves the
     * other unchanged.
     */
    private val lambda_1505955847: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "分享",
            tint = Color.White,
        )
    }

    private val `lambda_-836316384`: @Composable () -> Unit = {
        Text(
            text = "发表评论",
        )
    }

    /**
     * The LazyItemScope receiver lets this be emitted as a lazy list item, adding an 8dp vertical
     * gap.
     */
    private val `lambda_-1793437465`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(height = 8.dp),
        )
    }

    private val lambda_312688048: @Composable () -> Unit = {
        Text(
            text = "写下你的评论...",
        )
    }

    /**
     * The 34dp size overrides Icon's default size for this play button.
     */
    private val lambda_175744619: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "开始播放",
            modifier = Modifier.size(size = 34.dp),
            tint = Color.White,
        )
    }

    /**
     * The accessors return the stored instance, never a new lambda, so identity stays stable
     * across calls.
     */
    internal fun `getLambda$_1822477268`(): @Composable () -> Unit = `lambda_-1822477268`

    internal fun `getLambda$1853494819`(): @Composable () -> Unit = lambda_1853494819

    internal fun `getLambda$_473860528`(): @Composable () -> Unit = `lambda_-473860528`

    internal fun `getLambda$1493597637`(): @Composable RowScope.() -> Unit = lambda_1493597637

    internal fun `getLambda$_130622201`(): @Composable RowScope.() -> Unit = `lambda_-130622201`

    internal fun `getLambda$1505955847`(): @Composable () -> Unit = lambda_1505955847

    internal fun `getLambda$_836316384`(): @Composable () -> Unit = `lambda_-836316384`

    internal fun `getLambda$_1793437465`(): @Composable LazyItemScope.() -> Unit = `lambda_-1793437465`

    internal fun `getLambda$312688048`(): @Composable () -> Unit = lambda_312688048

    internal fun `getLambda$175744619`(): @Composable () -> Unit = lambda_175744619
}

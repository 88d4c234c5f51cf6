package com.welbenex.vision.app.ui.profile.components

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat

import com.welbenex.vision.app.R

private const val CoverHeightFraction = 0.25f

private val AvatarSize = 88.dp
private val AvatarBorderWidth = 3.dp
private val SheetOverlap = 20.dp

private val AvatarBottomGap = 20.dp
private val PinnedBarHeight = 48.dp

private val AvatarClearanceBelowBar = 12.dp
private val SheetTopPadding = 12.dp
private val SheetCorner = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)

private val ProfileMetaTagBackground = Color(0xFFF2F2F2)

/**
 * Only levels 3 to 7 have a badge; any other level gives null.
 */
@DrawableRes
private fun memberLevelBadgeResId(level: Int): Int? =
    when (level) {
        3 -> R.drawable.member_level_badge_3
        4 -> R.drawable.member_level_badge_4
        5 -> R.drawable.member_level_badge_5
        6 -> R.drawable.member_level_badge_6
        7 -> R.drawable.member_level_badge_7
        else -> null
    }

/**
 * 浮在封面图上的圆形图标按钮。
 *
 * - 展开（封面可见）：图标为白色，有半透深色圆底，与封面形成对比；
 * - 折叠（贴屏顶状态栏区）：图标切换为主题前景色（一般为深色），无底色，与白底融合。
 */
@Composable
fun ProfileOverlayIconButton(
    onClick: () -> Unit,
    imageVector: ImageVector,
    contentDescription: String,
    collapseFraction: Float,
    modifier: Modifier = Modifier,
) {
    // collapseFraction is expected in 0..1: 0 gives white, 1 gives onSurface.
    val foreground = lerp(
        Color.White,
        MaterialTheme.colorScheme.onSurface,
        collapseFraction,
    )
    // Background alpha fades from 0.32 when expanded to 0 when collapsed; at collapseFraction 0.5
    // it is 0.16.
    val bgAlpha = (1f - collapseFraction) * 0.32f
    IconButton(onClick = onClick, modifier = modifier) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = bgAlpha)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = imageVector,
                contentDescription = contentDescription,
                tint = foreground,
            )
        }
    }
}

/**
 * 设置 Activity 的状态栏图标颜色（用于封面覆盖在状态栏下方时）。
 * 退出页面时还原之前的设置，避免影响其它页面。
 *
 * @param useDarkIcons true 为深色图标，false 为白色图标。
 */
@Composable
fun LightStatusBarIcons(useDarkIcons: Boolean = false) {
    val view = LocalView.current
    // Edit-mode previews have no Activity window to change, so the effect is skipped.
    if (view.isInEditMode) return
    // A change of useDarkIcons disposes the old effect first, restoring the earlier value, then
    // captures it again before applying the new one.
    DisposableEffect(view, useDarkIcons) {
        // The cast yields null when the view's context is not an Activity itself, and the whole
        // effect then does nothing.
        val activity = view.context as? Activity
        val controller = activity?.let { WindowCompat.getInsetsController(it.window, view) }
        val previous = controller?.isAppearanceLightStatusBars
        controller?.isAppearanceLightStatusBars = useDarkIcons
        onDispose {
            // previous is null when the context is not an Activity, so nothing is restored when
            // nothing was changed.
            if (previous != null) controller?.isAppearanceLightStatusBars = previous
        }
    }
}

/*
 * Builds the post detail screen's top app bar, with a back button on the left, an author title in
 * the middle and optional share and menu buttons on the right. Author, follow state and the author
 * and follow callbacks all go straight to PostDetailTopBarTitle. Each button calls its callback
 * directly, and a null share or menu callback hides that button.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Blogger

/**
 * 帖子详情顶部栏组件
 *
 * 包含返回按钮、作者信息和操作按钮
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailTopBar(
    author: Blogger,
    isFollowing: Boolean,
    showFollowButton: Boolean = false,
    onNavigateBack: () -> Unit,
    onFollowClick: () -> Unit,
    onAuthorClick: (() -> Unit)? = null,
    onShareClick: (() -> Unit)? = null,
    onMenuClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The container uses the surface color at 95% opacity, so content scrolling beneath shows
    // faintly through.
    TopAppBar(
        title = {
            PostDetailTopBarTitle(
                onAuthorClick = onAuthorClick,
                showFollowButton = showFollowButton,
                onFollowClick = onFollowClick,
                isFollowing = isFollowing,
                author = author
            )
        },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = onNavigateBack) {
                // The back button always shows, because onNavigateBack is required.
                NavigationIcon()
            }
        },
        actions = {
            // 分享按钮
            if (onShareClick != null) {
                // Smart-cast to non-null by the check above.
                IconButton(onClick = onShareClick) {
                    ShareIcon()
                }
            }
            // 更多菜单按钮
            if (onMenuClick != null) {
                // Each action is independent: passing only onMenuClick shows just this button.
                IconButton(onClick = onMenuClick) {
                    MenuIcon()
                }
            }
        },
        windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),  // 去掉顶部安全区域间距
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)
        )
    )
}

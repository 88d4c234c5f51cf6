/*
 * Supplies stateless composable fragments for a following-and-fans list screen: Chinese confirm
 * and cancel labels, an unfollow confirmation question, the screen title, a back icon and a
 * centred loading row. The fragments hold no state and need no call order, so callers place them
 * into their own dialogs, app bars and lazy lists.
 */
package com.welbenex.vision.app.ui.followlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.brandRed

internal object FollowListScreenSingletons {

    /**
     * The RowScope receiver means this can only be called inside a row, such as a button slot;
     * confirm is brand red while cancel uses onSurface.
     */
    @Composable
    fun RowScope.TextButtonConfirm() {
        Text("确定", color = brandRed)
    }

    @Composable
    fun RowScope.TextButtonCancel() {
        Text("取消", color = MaterialTheme.colorScheme.onSurface)
    }

    @Composable
    fun ConfirmCancelQuestion() {
        Text("确定取消关注吗？")
    }

    @Composable
    fun FollowAndFansTitle() {
        Text("关注与粉丝")
    }

    @Composable
    fun BackIcon() {
        // AutoMirrored flips the arrow in right-to-left layouts, and the content description gives
        // screen readers a "back" label.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }

    /**
     * The LazyItemScope receiver limits use to lazy list items; 16dp padding on each side of the
     * 24dp spinner makes the row 56dp tall.
     */
    @Composable
    fun LazyItemScope.LoadingItem() {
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
}

/*
 * Draws a full-screen dimmed overlay with a 240dp menu panel pinned to its right edge, listing six
 * labelled entries that each call one of the callbacks passed in. The caller decides whether the
 * drawer exists at all. The drawer only reports closing through onDismiss, which the scrim, the
 * close button and every entry call.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 好物页右侧菜单：点遮罩或关闭按钮收起，点某一项先收起再跳转。
 */
@Composable
internal fun SeedProductMenuDrawer(
    onDismiss: () -> Unit,
    onApply: () -> Unit,
    onMyApplications: () -> Unit,
    onMyOrders: () -> Unit,
    onPointsWallet: () -> Unit,
    onShakeLotto: () -> Unit,
    onHelpDoc: () -> Unit,
) {
    // The pairs are rebuilt on each composition and listed in display order, with each label
    // mapped to exactly one callback.
    val entries = listOf(
        "提交好物" to onApply,
        "我的提交" to onMyApplications,
        "我的订单" to onMyOrders,
        "积分钱包" to onPointsWallet,
        "摇一摇" to onShakeLotto,
        "帮助文档" to onHelpDoc,
    )
    // Tapping the dimmed area dismisses the menu. Passing indication null with its own interaction
    // source removes the ripple across the whole scrim.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss,
            ),
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .width(240.dp)
                .background(MaterialTheme.colorScheme.surface)
                // 吃掉面板内的点击，避免落到遮罩上
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                )
                .padding(vertical = 8.dp),
        ) {
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.End),
                content = SeedProductMenuDrawerSlots.closeMenuIcon,
            )
            entries.forEach { (label, action) ->
                Text(
                    text = label,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Dismiss runs before the action, so closing the drawer is already
                            // requested when the entry's action starts. Both run within the same
                            // click.
                            onDismiss()
                            action()
                        }
                        .padding(horizontal = 24.dp, vertical = 14.dp),
                    fontSize = 16.sp,
                )
            }
        }
    }
}

/*
 * Draws a row of equal-width tap targets along the bottom of the screen, kept above the system
 * navigation bar. The caller owns navigation state: it passes the current route in, and every tap
 * is reported back through onNavigate with that destination's route, so the bar holds no state of
 * its own. The add slot is drawn as a filled pill icon with no selected look. Every other slot is
 * a text label styled by whether its route equals currentRoute.
 */
package com.welbenex.vision.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welbenex.vision.app.ui.theme.brandRed

/**
 * 全站底部主导航：
 * 首页 / 播种 / 加号 / 消息 / 我的
 * 选中项为品牌红，未选中为 onSurfaceVariant。
 */
@Composable
fun BottomNavigation(
    currentRoute: String,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The list order is the on-screen left-to-right order. Each entry later gets weight 1f, so
    // with five entries every slot takes one fifth of the row width.
    val destinations = listOf(
        BottomNavDestination.Home,
        BottomNavDestination.SeedProduct,
        BottomNavDestination.Add,
        BottomNavDestination.Messages,
        BottomNavDestination.Profile
    )
    // The background is applied before the insets padding, so the surface colour also fills the
    // area under the system navigation bar while the 56dp row sits above it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .windowInsetsPadding(WindowInsets.navigationBars)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            destinations.forEach { dest ->
                when (dest) {
                    is BottomNavDestination.Add -> {
                        // The whole slot, not only the pill, is clickable. The route is sent
                        // without comparing it to currentRoute, so tapping here always calls
                        // onNavigate.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(56.dp)
                                .clickable { onNavigate(dest.route) },
                            contentAlignment = Alignment.Center
                        ) {
                            // 加号：48×28 扁椭圆
                            Box(
                                modifier = Modifier
                                    .size(width = 48.dp, height = 28.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(brandRed),
                                contentAlignment = Alignment.Center
                            ) {
                                // A 20dp icon inside the 28dp-tall pill leaves 4dp above and below
                                // it. The 14dp corner radius is half the pill height, which makes
                                // the short ends fully round.
                                Icon(
                                    imageVector = Icons.Default.Add,
                                    contentDescription = "发布",
                                    modifier = Modifier.size(20.dp),
                                    tint = Color.White
                                )
                            }
                        }
                    }
                    else -> {
                        // This is exact string equality. A currentRoute that differs in any
                        // character, for example by carrying arguments, matches no destination and
                        // leaves every label unselected.
                        val selected = currentRoute == dest.route
                        // 文字标签：选中品牌红粗体 / 未选中 onSurfaceVariant normal
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(56.dp)
                                .clickable { onNavigate(dest.route) },
                            contentAlignment = Alignment.Center
                        ) {
                            // Colour and weight both follow the same selected flag, so a label is
                            // either red and bold or plain. They can never mix.
                            Text(
                                text = dest.label,
                                color = if (selected) brandRed else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 17.sp,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }
    }
}

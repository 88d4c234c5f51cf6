/*
 * Holds ready-made composable slot contents for an orders screen: a wallet button label, a
 * back-arrow icon, a title and a loading row for a list. Because they are vals in an object, each
 * lambda is created once and the same instance is passed wherever the slot is used.
 */
package com.welbenex.vision.app.ui.seedproduct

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.brandRed

object MySeedOrdersScreenSlots {
    /**
     * The RowScope receiver means this fits a row-scoped content slot, such as a button's content.
     */
    internal val pointsWalletButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "积分钱包", color = brandRed)
    }

    internal val backIcon: @Composable () -> Unit =
        (@Composable {
            // The content description gives screen readers a spoken label for this icon.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回"
            )
        })

    internal val titleText: @Composable () -> Unit =
        (@Composable { Text(text = "我的订单") })

    /**
     * The LazyItemScope receiver lets this be passed directly as the body of a lazy-list item.
     */
    internal val loadingMoreItem: @Composable LazyItemScope.() -> Unit = @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // With the fixed 24.dp spinner and 16.dp padding on each side, the row is 16 + 24 + 16
            // = 56.dp tall.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = brandRed
            )
        }
    }
}

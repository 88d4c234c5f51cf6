/*
 * Text button for the user's orders that calls onMyOrdersClick; as a RowScope extension, it can
 * only be placed inside a row.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.MyOrdersButtonContent(
    onMyOrdersClick: () -> Unit,
) {
    TextButton(onClick = onMyOrdersClick) {
        Text("我的订单")
    }
}

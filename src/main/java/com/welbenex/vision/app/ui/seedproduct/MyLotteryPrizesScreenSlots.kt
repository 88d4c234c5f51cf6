/*
 * Top-level composable slot lambdas for a prizes screen and an address dialog: title and back icon
 * for an app bar, a header and a loading spinner for a lazy list, and the dialog's title, cancel
 * label and input placeholder. Each is one shared value, so passing it to a slot does not allocate
 * a new lambda on recomposition.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.brandRed

internal val myPrizesTitleText: @Composable () -> Unit = { Text("我的奖品") }

internal val myPrizesBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }

/**
 * The LazyItemScope receiver means it is emitted through a lazy list item call; gray bodyMedium
 * text with 16dp horizontal and 8dp vertical padding.
 */
internal val myPrizesHeaderItem: @Composable LazyItemScope.() -> Unit = { Text("以下为已获得的奖品", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = Color.Gray, style = MaterialTheme.typography.bodyMedium) }

/**
 * A full-width box with 16dp padding centers a 28dp spinner drawn in brandRed.
 */
internal val myPrizesLoadingMoreItem: @Composable LazyItemScope.() -> Unit = { Box(modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(modifier = Modifier.size(28.dp), color = brandRed) } }

internal val addressDialogTitle: @Composable () -> Unit = { Text("填写收货地址") }

/**
 * The RowScope receiver fits a button's content slot.
 */
internal val addressDialogCancelText: @Composable RowScope.() -> Unit = { Text("取消") }

internal val addressPlaceholder: @Composable () -> Unit = { Text("请输入收件人、电话与详细地址") }

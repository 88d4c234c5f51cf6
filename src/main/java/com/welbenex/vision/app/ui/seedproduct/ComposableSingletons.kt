/*
 * Prebuilt composable lambdas for the points wallet screen: its title and back icon, list rows for
 * the record history, and texts for moving points to the mall. Each is a val in an object, so
 * callers pass the same lambda instance on every recomposition instead of creating a new one. The
 * receiver type decides where a lambda fits: RowScope ones go in Row-scoped slots such as button
 * content, LazyItemScope ones go in LazyColumn item calls, and plain ones fit any composable slot.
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
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.brandRed

/**
 * Nested objects group the lambdas by screen, and internal visibility keeps them within this
 * module.
 */
internal object ComposableSingletons {

    /** ── PointsWalletScreen 子组件 lambda ── */
    internal object PointsWalletScreenKt {

        // ── 标题与操作 ──

        val walletTitle: @Composable () -> Unit = {
            Text("积分钱包")
        }

        /**
         * contentDescription gives accessibility services a spoken label for an icon that has no
         * text.
         */
        val backIcon: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
        }

        /**
         * The RowScope receiver means this can only be invoked inside a Row-scoped slot, such as
         * button content.
         */
        val shakeLabel: @Composable RowScope.() -> Unit = {
            Text("摇一摇", color = brandRed)
        }

        // ── LazyColumn items ──

        val recordsHeader: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = "动账记录",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
        }

        /**
         * Full width plus 48dp vertical padding gives the centred placeholder visible space when
         * there are no records.
         */
        val emptyRecords: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 48.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("暂无动账记录", color = Color.Gray, style = MaterialTheme.typography.bodyLarge)
            }
        }

        val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A fixed 24dp size keeps the spinner compact enough to sit as a single list row.
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandRed)
            }
        }

        // ── 划转至商城 ──

        val transferToMall: @Composable () -> Unit = { Text("划转至商城") }
        /**
         * The minimum of 100 appears only in this hint text; nothing in this lambda checks the
         * amount entered.
         */
        val transferHint: @Composable () -> Unit = { Text("请输入划转积分（最低 100）") }
        /**
         * Both button labels take RowScope, so they fit button content slots.
         */
        val cancelLabel: @Composable RowScope.() -> Unit = { Text("取消") }
        val transferLabel: @Composable RowScope.() -> Unit = { Text("划转") }
    }

}

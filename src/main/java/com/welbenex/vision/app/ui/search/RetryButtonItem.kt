/*
 * Fills one grid slot with a centered button that asks the shared paging items to retry a failed
 * load.
 */
package com.welbenex.vision.app.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.theme.brandRed

/** 重试按钮项组合函数 */
internal class RetryButtonItem(
    private val lazyPagingItems: LazyPagingItems<Post>
) {
    @Composable
    operator fun invoke(itemScope: LazyStaggeredGridItemScope) {
        // The box spans the full slot width with 16dp padding, so the button sits centered
        // whatever its label width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The retry() call on the paging items passed in runs the failed load again; the list
            // then updates itself through paging.
            Button(
                onClick = { lazyPagingItems.retry() },
                colors = ButtonDefaults.buttonColors(containerColor = brandRed)
            ) {
                // The label asks the user to tap to retry.
                Text("点击重试")
            }
        }
    }
}

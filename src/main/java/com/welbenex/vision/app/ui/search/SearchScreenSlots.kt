/*
 * Holds fixed composable lambdas for the search screen: back and clear icons, two retry labels and
 * a load-more spinner. Each is created once in an object and captures nothing, so callers pass the
 * same lambda instance on every recomposition.
 */
package com.welbenex.vision.app.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.brandRed

/** Shared composable lambdas of the search screen that capture no state. */
internal object SearchScreenSlots {
    /**
     * The content descriptions "返回" (back) and "清除" (clear) are what screen readers announce for
     * these icons.
     */
    val backIcon: @Composable (() -> Unit) = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
    val clearIcon: @Composable (() -> Unit) = {
        Icon(Icons.Default.Clear, contentDescription = "清除")
    }
    /**
     * The RowScope receiver lets this label be passed as row content, such as a button's content
     * slot.
     */
    val retryText: @Composable (RowScope.() -> Unit) = {
        Text(
            "重试",
        )
    }
    /**
     * Item content for a staggered grid: a full-width box with 16dp padding that centres a 24dp
     * spinner in the brand red.
     */
    val loadingMoreItem: @Composable (LazyStaggeredGridItemScope.() -> Unit) = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center,
            content = {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = brandRed,
                )
            },
        )
    }
    val loadFailedRetryText: @Composable (RowScope.() -> Unit) = {
        Text(
            "加载失败，点击重试",
        )
    }
}

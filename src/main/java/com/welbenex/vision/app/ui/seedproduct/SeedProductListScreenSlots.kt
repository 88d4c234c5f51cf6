/*
 * Holds the list screen's swappable UI pieces as internal mutable lambdas, each preset with
 * default text or icons. Code in the same module may reassign one. Because these are plain vars
 * and not Compose state, a change is not observed and takes effect only when a composable next
 * reads the property.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

object SeedProductListScreenSlots {
  internal var titleText : @Composable () -> Unit = @Composable { Text(text = "好物") }

  /**
   * The RowScope receiver means this lambda can only be invoked inside Row-scoped content, such as
   * a button body. The brand colour is fixed here, not supplied by the caller.
   */
  internal var menuButtonText : @Composable RowScope.() -> Unit =
      @Composable { Text(text = "菜单", color = brandRed) }

  internal var retryText : @Composable RowScope.() -> Unit =
      @Composable { Text(text = "重试") }

  internal var loadingMoreItem : @Composable LazyGridItemScope.() -> Unit =
      @Composable {
        // The spinner is 24 dp, centred in a box that fills the item's width, with 16 dp of
        // padding on every side.
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandRed) }
      }

  internal var clearSearchIcon : @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "清除",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  internal var searchIcon : @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Default.Search, contentDescription = "搜索", tint = textSecondary)
  }
}

/*
 * Renders a search bar above a results area whose content depends on the submitted keyword and the
 * paging load states. Typing only updates searchInput; a search runs when the keyboard's search
 * action calls submitSearch. The paged posts from postFlow then fill a two-column staggered grid.
 * Item content and the retry footer come from remembered objects built around the same
 * LazyPagingItems. The grid adds a loading row while the next page is being appended and a retry
 * row if that append fails.
 */
package com.welbenex.vision.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 搜索页：输入关键词后按作用域（全站 / 我的 / 某用户）搜索帖子，结果为两列瀑布流。
 */
@Composable
fun SearchScreen(
    viewModel: SearchViewModel,
    onBack: () -> Unit,
    onPostClick: (Post) -> Unit,
    onVideoClick: (Post, String, Int) -> Unit,
    userName: String? = null,
    modifier: Modifier = Modifier
) {
    val searchInput by viewModel.searchInput.collectAsState()
    val submittedKeyword by viewModel.submittedKeyword.collectAsState()
    // Collecting here ties the paging data to this composition; the grid and every status branch
    // below read the same lazyPagingItems.
    val lazyPagingItems = viewModel.postFlow.collectAsLazyPagingItems()
    val focusManager = LocalFocusManager.current
    // A user name takes priority over the Mine scope, so a search scoped to a user always shows
    // that name.
    val placeholder = when {
        userName != null -> "搜索 $userName 的作品"
        viewModel.scope == SearchScope.Mine -> "搜索我的作品"
        else -> "搜索作品"
    }
    // Keyed on the paging items and both callbacks, so the item renderer is rebuilt only when one
    // of them changes, not on every recomposition.
    val postItemContent = remember(lazyPagingItems, onVideoClick, onPostClick) {
        PostItemContent(lazyPagingItems, onVideoClick, onPostClick)
    }
    val retryButtonItem = remember(lazyPagingItems) { RetryButtonItem(lazyPagingItems) }

    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, content = SearchScreenSlots.backIcon)
            // Editing the text never searches by itself; only the IME search action below submits.
            OutlinedTextField(
                value = searchInput,
                onValueChange = viewModel::updateSearchInput,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 12.dp),
                placeholder = { Text(placeholder, color = textSecondary) },
                trailingIcon = if (searchInput.isNotEmpty()) {
                    {
                        // Clearing is handled by the view model's clearKeyword. This button exists
                        // only while there is input.
                        IconButton(
                            onClick = { viewModel.clearKeyword() },
                            content = SearchScreenSlots.clearIcon
                        )
                    }
                } else {
                    // A null trailing icon removes the slot, so an empty field shows no clear
                    // button.
                    null
                },
                singleLine = true,
                shape = RoundedCornerShape(20.dp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    focusManager.clearFocus()
                    viewModel.submitSearch()
                })
            )
        }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            val refresh = lazyPagingItems.loadState.refresh
            // Branches are checked in order. With no submitted keyword, the hint shows whatever
            // the paging state is. The spinner, error and empty views apply only while the list
            // has no items, so a refresh over existing results keeps the grid visible.
            when {
                // 未提交关键词时不发请求，只给提示
                submittedKeyword.isBlank() -> {
                    Text("输入关键词后搜索", color = Color.Gray, style = MaterialTheme.typography.bodyMedium)
                }
                refresh is LoadState.Loading && lazyPagingItems.itemCount == 0 -> {
                    CircularProgressIndicator(color = brandRed)
                }
                refresh is LoadState.Error && lazyPagingItems.itemCount == 0 -> {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Falls back to a fixed message when the exception has no localized
                        // message.
                        Text(
                            text = refresh.error.localizedMessage ?: "加载失败",
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // retry runs the failed load again through the paging library.
                        Button(
                            onClick = { lazyPagingItems.retry() },
                            colors = ButtonDefaults.buttonColors(containerColor = brandRed),
                            content = SearchScreenSlots.retryText
                        )
                    }
                }
                // NotLoading with zero items means the search finished and matched nothing.
                refresh is LoadState.NotLoading && lazyPagingItems.itemCount == 0 -> {
                    Text("没有找到相关内容", color = Color.Gray, style = MaterialTheme.typography.bodyMedium)
                }
                else -> {
                    LazyVerticalStaggeredGrid(
                        columns = StaggeredGridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalItemSpacing = 12.dp,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // peek reads an item without triggering a page load. A slot that is not
                        // loaded yet has no item, so its index is used as the key.
                        items(
                            count = lazyPagingItems.itemCount,
                            key = { index -> lazyPagingItems.peek(index)?.id ?: index }
                        ) { index ->
                            postItemContent(this, index)
                        }
                        // The append state drives the footer: a full-width spinner shows while the
                        // next page loads.
                        if (lazyPagingItems.loadState.append is LoadState.Loading) {
                            item(
                                span = StaggeredGridItemSpan.FullLine,
                                content = SearchScreenSlots.loadingMoreItem
                            )
                        }
                        // A failed append adds a full-width row built by the remembered retry
                        // item, so the error stays on screen.
                        if (lazyPagingItems.loadState.append is LoadState.Error) {
                            item(span = StaggeredGridItemSpan.FullLine) {
                                retryButtonItem(this)
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows one collection's posts with pull-to-refresh, removal behind a confirm dialog, reordering
 * by dragging a handle, and a bottom sheet for adding or removing the user's own posts.
 * Screen-local state (the dragged index, the accumulated drag offset and the post waiting for
 * removal confirmation) lives in remembered State objects that are passed with the view model into
 * CollectionPostItemContent for each row. Everything else, including loading, errors, the picker
 * query and the picker results, comes from the view model's UI state, and user actions go back
 * through view model calls. CollectionPostItem and AddPostPickerRow take a Composer and flag ints
 * explicitly and run the private composable rows with them. postTitle supplies the text shown on
 * both kinds of row.
 */
package com.welbenex.vision.app.ui.collection

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 合集详情页：合集内作品列表（拖动把手排序、移除），右上角从我的作品中添加。
 * 两个路由入口对点击作品的回调命名不同，这里都接受。
 */
@Composable
fun CollectionDetailScreen(
    viewModel: CollectionDetailViewModel,
    onBack: () -> Unit,
    onOpenPost: (Post) -> Unit = {},
    onPostClick: (Post) -> Unit = onOpenPost,
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val posts = state.posts
    // Null while no row is being dragged.
    val draggedIndex = remember { mutableStateOf<Int?>(null) }
    // The drag distance accumulated for the current drag, in pixels.
    val dragOffsetY = remember { mutableFloatStateOf(0f) }
    val postToRemove = remember { mutableStateOf<Post?>(null) }
    // 40dp converted to pixels for the current density, e.g. 110px at density 2.75; it is handed
    // to the item content together with the drag state.
    val dragThresholdPx = with(LocalDensity.current) { 40.dp.toPx() }

    // 列表已有内容（或选择器打开）时，错误以 Toast 提示
    LaunchedEffect(state.error) {
        val message = state.error
        // With an empty list and the picker closed, the error is not cleared here; it stays in
        // state and is shown as the tap-to-retry text in the body instead.
        if (message != null && (posts.isNotEmpty() || state.showAddPostPicker)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearError()
        }
    }

    // Zero window insets mean the bar adds no status-bar padding of its own.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.collection?.title ?: "合集", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { BackIconButton(onBack)() },
                actions = {
                    IconButton(
                        onClick = { viewModel.openAddPostPicker() },
                        content = CollectionDetailScreenSlots.addPostIcon
                    )
                },
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
            )
        }
    ) { innerPadding ->
        val pullRefreshState = rememberPullRefreshState(
            refreshing = state.isRefreshing,
            onRefresh = { viewModel.refresh() }
        )
        // pullRefresh sits on the box around every branch, so pulling works even from the spinner
        // or the error text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .pullRefresh(pullRefreshState)
        ) {
            // Branch order matters: a first load with no posts shows the spinner even if an error
            // is set, the error text needs an empty list, and any other case shows the list,
            // possibly empty.
            when {
                state.isLoading && posts.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = brandRed)
                }
                // Tapping the error text starts a refresh, which is the retry path when the first
                // load fails.
                posts.isEmpty() && state.error != null -> {
                    Text(
                        text = state.error,
                        color = Color.Gray,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .clickable { viewModel.refresh() }
                            .padding(32.dp)
                    )
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The header is always the first item; the description appears only when
                        // it is not blank.
                        item {
                            val collection = state.collection
                            Column(modifier = Modifier.padding(vertical = 4.dp)) {
                                val description = collection?.description
                                if (!description.isNullOrBlank()) {
                                    Text(description, style = MaterialTheme.typography.bodyMedium)
                                }
                                // Falls back to the loaded post count when the collection or its
                                // count is null; for example, before the collection arrives with
                                // 12 posts loaded it reads 12.
                                Text(
                                    text = "${collection?.postCount ?: posts.size} 篇作品",
                                    style = MaterialTheme.typography.labelMedium,
                                    color = textSecondary
                                )
                            }
                        }
                        // The hint waits for hasLoaded, so an empty list is not called empty
                        // before the first load has finished.
                        if (posts.isEmpty() && state.hasLoaded) {
                            item {
                                Text(
                                    text = "合集里还没有作品，点击右上角添加",
                                    color = Color.Gray,
                                    modifier = Modifier.fillMaxWidth().padding(32.dp)
                                )
                            }
                        }
                        // Keys are post ids, so duplicate ids in the list would make the lazy list
                        // throw; each row's content is invoked with the current composer and a
                        // changed mask of 0.
                        items(
                            count = posts.size,
                            key = CollectionPostsKey({ _, post -> post.id }, posts),
                            contentType = CollectionPostsContentType(posts)
                        ) { index ->
                            CollectionPostItemContent(
                                posts,
                                dragThresholdPx,
                                viewModel,
                                posts,
                                onPostClick,
                                draggedIndex,
                                dragOffsetY,
                                postToRemove,
                                uiState
                            ).invoke(this, index, currentComposer, 0)
                        }
                        // The load-more spinner is appended after the last post only while more
                        // posts are being fetched.
                        if (state.isLoadingMore) {
                            item(content = CollectionDetailScreenSlots.loadingMoreItem)
                        }
                    }
                }
            }
            // Drawn last in the box, so the indicator sits above the list at the top centre.
            PullRefreshIndicator(
                refreshing = state.isRefreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                contentColor = brandRed
            )
        }
    }

    // Confirming clears the pending post before calling removePost, so the dialog closes at once
    // whatever the removal does next.
    postToRemove.value?.let { removing ->
        AlertDialog(
            onDismissRequest = { postToRemove.value = null },
            title = CollectionDetailScreenSlots.removeDialogTitle,
            text = CollectionDetailScreenSlots.removeDialogText,
            confirmButton = {
                TextButton(
                    onClick = {
                        postToRemove.value = null
                        viewModel.removePost(removing)
                    },
                    content = CollectionDetailScreenSlots.removeDialogConfirmText
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { postToRemove.value = null },
                    content = CollectionDetailScreenSlots.removeDialogCancelText
                )
            }
        )
    }

    // The sheet is shown and hidden only through showAddPostPicker in the view model state.
    if (state.showAddPostPicker) {
        AddPostPickerSheet(state, viewModel)
    }
}

/**
 * 「添加作品」选择器：搜索我的作品，逐个加入或移出本合集。
 */
@Composable
private fun AddPostPickerSheet(state: CollectionDetailUiState, viewModel: CollectionDetailViewModel) {
    // Rebuilt only when the posts list changes, giving a set lookup per picker row to decide
    // between add and remove.
    val collectionPostIds = remember(state.posts) { state.posts.map { it.id }.toSet() }
    val pickerPosts = state.pickerPosts
    // Dismissing the sheet goes through the view model, which owns the flag that shows it.
    ModalBottomSheet(onDismissRequest = { viewModel.closeAddPostPicker() }) {
        // Each keystroke updates the query in the view model; the keyboard search action calls
        // refreshPicker.
        OutlinedTextField(
            value = state.pickerQuery,
            onValueChange = { viewModel.setPickerQuery(it) },
            placeholder = CollectionDetailScreenSlots.pickerSearchPlaceholder,
            leadingIcon = CollectionDetailScreenSlots.pickerSearchIcon,
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { viewModel.refreshPicker() }),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
        // The results area takes 70% of the sheet's available height, whatever the number of
        // results.
        Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.7f)) {
            // The centred spinner shows only while the first page loads; after that, more results
            // show the footer spinner instead.
            if (state.pickerIsLoading && pickerPosts.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = brandRed)
            } else if (pickerPosts.isEmpty()) {
                Text("没有可添加的作品", color = Color.Gray, modifier = Modifier.align(Alignment.Center))
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each picker row gets the set of collection ids to decide whether it offers
                    // add or remove.
                    items(
                        count = pickerPosts.size,
                        key = AddPostPickerSheetKey({ _, post -> post.id }, pickerPosts),
                        contentType = AddPostPickerSheetContentType(pickerPosts)
                    ) { index ->
                        AddPostPickerSheetItem(pickerPosts, collectionPostIds, state, viewModel)
                            .invoke(this, index, currentComposer, 0)
                    }
                    // Shown after the results only while another page is loading.
                    if (state.pickerLoadingMore) {
                        item(content = CollectionDetailScreenSlots.pickerLoadingMoreItem)
                    }
                }
            }
        }
    }
}

/**
 * 列表项类（CollectionPostItemContent）按编译后的形式调用，显式传入 composer 与 $changed / $default；
 * 这里把调用转给可组合的 [CollectionPostRow]。
 */
internal fun CollectionPostItem(
    post: Post,
    isDragging: Boolean,
    dragOffsetY: Float,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onClick: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier?,
    composer: Composer,
    `$changed`: Int,
    `$default`: Int,
) {
    // $default 的第 8 位表示 modifier 取默认值
    val rowModifier = if (`$default` and 256 != 0) Modifier else modifier ?: Modifier
    // Captures every argument plus the resolved modifier, so the composable row receives no
    // default flags of its own.
    val content: @Composable () -> Unit = {
        CollectionPostRow(post, isDragging, dragOffsetY, onDragStart, onDrag, onDragEnd, onClick, onRemove, rowModifier)
    }
    // The lambda is run with the given composer and changed mask; $default is not forwarded
    // because the modifier default was already resolved above.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, `$changed`)
}

/**
 * 同上，转给可组合的 [AddPostPickerRowContent]；$default 的第 4 位表示 modifier 取默认值。
 */
internal fun AddPostPickerRow(
    post: Post,
    inCollection: Boolean,
    isActionLoading: Boolean,
    onAction: () -> Unit,
    modifier: Modifier?,
    composer: Composer,
    `$changed`: Int,
    `$default`: Int,
) {
    // Worked case: $default = 16 gives 16 and 16 = 16, which is not 0, so the plain Modifier is
    // used; with $default = 0 the given modifier is used, or Modifier when it is null.
    val rowModifier = if (`$default` and 16 != 0) Modifier else modifier ?: Modifier
    val content: @Composable () -> Unit = {
        AddPostPickerRowContent(post, inCollection, isActionLoading, onAction, rowModifier)
    }
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, `$changed`)
}

/**
 * Draws one post card with a remove button and a drag handle; while isDragging it is raised with
 * an 8dp shadow and offset by dragOffsetY pixels.
 */
@Composable
private fun CollectionPostRow(
    post: Post,
    isDragging: Boolean,
    dragOffsetY: Float,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onClick: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier,
) {
    // 拖动中行的位置会变，手势不重启，始终调用最新的回调
    val dragStart by rememberUpdatedState(onDragStart)
    val drag by rememberUpdatedState(onDrag)
    val dragEnd by rememberUpdatedState(onDragEnd)
    // translationY in graphicsLayer moves only the drawn card, shadow included, and not its layout
    // slot, so neighbouring rows keep their places while it floats.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .graphicsLayer { translationY = if (isDragging) dragOffsetY else 0f }
            .shadow(if (isDragging) 8.dp else 0.dp, RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        PostThumbnail(post)
        Spacer(Modifier.width(12.dp))
        Text(
            text = postTitle(post),
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // The remove button only reports the tap through onRemove; the row itself does not open
        // the confirmation.
        TextButton(onClick = onRemove, content = CollectionDetailScreenSlots.rowRemoveText)
        Icon(
            imageVector = Icons.Default.DragHandle,
            contentDescription = "拖动排序",
            tint = textSecondary,
            modifier = Modifier
                .size(40.dp)
                .padding(8.dp)
                .pointerInput(Unit) {
                    // Only the handle starts a drag. pointerInput(Unit) keeps a single detector
                    // for the row's lifetime, and a cancelled drag is finished the same way as a
                    // completed one.
                    detectVerticalDragGestures(
                        onDragStart = { dragStart() },
                        onDragEnd = { dragEnd() },
                        onDragCancel = { dragEnd() }
                    ) { change, dragAmount ->
                        change.consume()
                        // dragAmount is the vertical change for this event in pixels, positive
                        // downward; the change was consumed first, so the list and pull-to-refresh
                        // don't also react to it.
                        drag(dragAmount)
                    }
                }
        )
    }
}

/**
 * One picker result; the button label and colour follow inCollection, showing "移出" in grey or "添加"
 * in red.
 */
@Composable
private fun AddPostPickerRowContent(
    post: Post,
    inCollection: Boolean,
    isActionLoading: Boolean,
    onAction: () -> Unit,
    modifier: Modifier,
) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        PostThumbnail(post)
        Spacer(Modifier.width(12.dp))
        Text(
            text = postTitle(post),
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // While an action for this post is running the button is disabled and shows a spinner, so
        // a second tap can't start another request.
        OutlinedButton(onClick = onAction, enabled = !isActionLoading) {
            if (isActionLoading) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = brandRed)
            } else {
                Text(if (inCollection) "移出" else "添加", color = if (inCollection) textSecondary else brandRed)
            }
        }
    }
}

@Composable
private fun PostThumbnail(post: Post) {
    // The fixed 56dp size and crop keep every thumbnail square, and the grey background shows
    // while the image loads or when none loads.
    AsyncImage(
        model = post.imageUrl,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFFF0F0F0))
    )
}

/** 标题为空时取正文，都为空时显示「作品」 */
private fun postTitle(post: Post): String =
    post.title?.takeIf { it.isNotBlank() } ?: post.content?.takeIf { it.isNotBlank() } ?: "作品"

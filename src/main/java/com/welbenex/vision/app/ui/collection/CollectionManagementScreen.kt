/*
 * Shows the user's collections in a pull-to-refresh list with create, edit, delete and
 * drag-to-reorder, driven by CollectionListViewModel's uiState. The screen keeps only short-lived
 * UI state locally (which dialog is open, which row is dragged and by how far) and passes data
 * changes to the view model. Create and edit dialogs stay open until the view model raises a
 * success flag, which the screen then consumes. CollectionEditDialog serves both create and edit,
 * and CollectionItem draws one row and reports drags on its handle as callbacks.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 合集管理页：列表、新建、编辑、删除，拖动右侧把手排序（松手后保存顺序）。
 */
@Composable
fun CollectionManagementScreen(
    viewModel: CollectionListViewModel,
    onBack: () -> Unit,
    onOpenCollection: (Collection) -> Unit,
) {
    // The context is read here because the error effect below needs it for the Toast.
    val context = LocalContext.current
    // The State object itself is handed to helpers further down, while state is this composition's
    // snapshot of it.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val collections = state.collections
    // null means no row is being dragged; together with dragOffsetY it is shared with every row
    // through CollectionItemContent, and plain remember keeps both only while this screen stays in
    // composition.
    val draggedIndex = remember { mutableStateOf<Int?>(null) }
    val dragOffsetY = remember { mutableFloatStateOf(0f) }
    // A non-null value here is what opens the matching dialog further down, and setting it back to
    // null closes it.
    val collectionToEdit = remember { mutableStateOf<Collection?>(null) }
    val collectionToDelete = remember { mutableStateOf<Collection?>(null) }
    var showCreateDialog by remember { mutableStateOf(false) }
    // 40.dp is converted with the current density, so at density 3.0 this is 120f pixels.
    val dragThresholdPx = with(LocalDensity.current) { 40.dp.toPx() }

    // 成功事件只处理一次：关闭对应弹窗后复位
    LaunchedEffect(state.createSuccess) {
        // The effect is keyed on the flag, so it reruns when the flag turns true and again when it
        // is reset to false, where the check skips it.
        if (state.createSuccess) {
            showCreateDialog = false
            viewModel.consumeCreateSuccess()
        }
    }
    // The edit dialog closes only on success, so after a failed update it stays open with the
    // typed text kept.
    LaunchedEffect(state.updateSuccess) {
        if (state.updateSuccess) {
            collectionToEdit.value = null
            viewModel.consumeEditSuccess()
        }
    }
    // The delete dialog is already closed when confirm is tapped, so this only resets the flag.
    LaunchedEffect(state.deleteSuccess) {
        if (state.deleteSuccess) viewModel.consumeDeleteSuccess()
    }
    // 列表已有内容时，错误以 Toast 提示
    LaunchedEffect(state.errorMessage) {
        // With an empty list the message is not cleared here, because the error branch below shows
        // it in place of the list.
        val message = state.errorMessage
        if (message != null && collections.isNotEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearError()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = CollectionManagementScreenSlots.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = CollectionManagementScreenSlots.backIcon)
                },
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { if (!state.isCreating) showCreateDialog = true },
                containerColor = brandRed,
                contentColor = Color.White
            ) {
                CreateCollectionButtonIcon(uiState)()
            }
        }
    ) { innerPadding ->
        val pullRefreshState = rememberPullRefreshState(
            refreshing = state.isRefreshing,
            onRefresh = { viewModel.refresh() }
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .pullRefresh(pullRefreshState)
        ) {
            // The spinner shows only for an empty list, so a refresh over existing rows keeps them
            // visible. The error case is checked before the empty hint. An empty list that is not
            // loading, has no error and is not yet loaded falls through to an empty LazyColumn.
            when {
                state.isLoading && collections.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = brandRed)
                }
                // Padding comes after clickable, so the 32.dp margin is part of the tap area that
                // retries through refresh().
                collections.isEmpty() && state.errorMessage != null -> {
                    Text(
                        text = state.errorMessage,
                        color = Color.Gray,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .clickable { viewModel.refresh() }
                            .padding(32.dp)
                    )
                }
                collections.isEmpty() && state.isLoaded -> {
                    Text("还没有合集，点击右下角新建", color = Color.Gray, modifier = Modifier.align(Alignment.Center))
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The lambda passed for the key maps each collection to its id, and the
                        // row content is built by CollectionItemContent and called with this item
                        // scope and index.
                        items(
                            count = collections.size,
                            key = IndexedItemKey({ _, collection -> collection.id }, collections),
                            contentType = IndexedItemAccess(collections)
                        ) { index ->
                            CollectionItemContent(
                                collections,
                                dragThresholdPx,
                                viewModel,
                                collections,
                                uiState,
                                onOpenCollection,
                                draggedIndex,
                                dragOffsetY,
                                collectionToEdit,
                                collectionToDelete
                            )(this, index)
                        }
                    }
                }
            }
            // The indicator is placed last in the Box, so it draws above whichever branch is
            // shown.
            PullRefreshIndicator(
                refreshing = state.isRefreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                contentColor = brandRed
            )
        }
    }

    // initial is null, so both fields start empty.
    if (showCreateDialog) {
        CollectionEditDialog(
            initial = null,
            title = CollectionManagementScreenSlots.createDialogTitle,
            titleLabel = CollectionManagementScreenSlots.createTitleLabel,
            descriptionLabel = CollectionManagementScreenSlots.createDescriptionLabel,
            confirmLabel = CollectionManagementScreenSlots.createConfirmText,
            dismissLabel = CollectionManagementScreenSlots.createCancelText,
            isSubmitting = state.isCreating,
            onDismiss = { showCreateDialog = false },
            onConfirm = { title, description -> viewModel.createCollection(title, description) }
        )
    }

    // The captured editing value supplies the id that updateCollection receives.
    collectionToEdit.value?.let { editing ->
        CollectionEditDialog(
            initial = editing,
            title = CollectionManagementScreenSlots.editDialogTitle,
            titleLabel = CollectionManagementScreenSlots.editTitleLabel,
            descriptionLabel = CollectionManagementScreenSlots.editDescriptionLabel,
            confirmLabel = CollectionManagementScreenSlots.editSaveText,
            dismissLabel = CollectionManagementScreenSlots.editCancelText,
            isSubmitting = state.isUpdating,
            onDismiss = { collectionToEdit.value = null },
            onConfirm = { title, description -> viewModel.updateCollection(editing.id, title, description) }
        )
    }

    // Confirm clears collectionToDelete before calling deleteCollection, so this dialog closes at
    // once instead of waiting for deleteSuccess as the create and edit dialogs do.
    collectionToDelete.value?.let { deleting ->
        AlertDialog(
            onDismissRequest = { collectionToDelete.value = null },
            title = CollectionManagementScreenSlots.deleteDialogTitle,
            text = { Text("确定删除「${deleting.title}」吗？合集内的作品不会被删除。") },
            confirmButton = {
                TextButton(
                    onClick = {
                        collectionToDelete.value = null
                        viewModel.deleteCollection(deleting)
                    },
                    content = CollectionManagementScreenSlots.deleteConfirmText
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { collectionToDelete.value = null },
                    content = CollectionManagementScreenSlots.deleteCancelText
                )
            }
        )
    }
}

/**
 * 新建 / 编辑合集弹窗；标题为空时不能提交。
 */
@Composable
private fun CollectionEditDialog(
    initial: Collection?,
    title: @Composable () -> Unit,
    titleLabel: @Composable () -> Unit,
    descriptionLabel: @Composable () -> Unit,
    confirmLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    dismissLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (title: String, description: String?) -> Unit,
) {
    // Keyed on initial, so the fields reset when another collection is passed. orEmpty turns a
    // missing title or description into "".
    var name by remember(initial) { mutableStateOf(initial?.title.orEmpty()) }
    var description by remember(initial) { mutableStateOf(initial?.description.orEmpty()) }
    // Confirm sends the trimmed title and a description that is null when blank, so "  Trip " and
    // "   " become "Trip" and null. The button stays disabled while the title is blank or
    // isSubmitting is true, which also stops a second submit.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = title,
        text = {
            Column {
                // The title is kept to one line, while the description field below may wrap.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = titleLabel,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = descriptionLabel,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(name.trim(), description.trim().ifEmpty { null }) },
                enabled = name.isNotBlank() && !isSubmitting,
                content = confirmLabel
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = dismissLabel)
        }
    )
}

/**
 * 合集列表的一行：点击进入详情，编辑 / 删除按钮，右侧把手上下拖动排序。
 */
@Composable
internal fun CollectionItem(
    collection: Collection,
    isDraggedCurrent: Boolean,
    currentDragOffset: Float,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onItemClick: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // 拖动中行的位置会变，手势不重启，始终调用最新的回调
    val dragStart by rememberUpdatedState(onDragStart)
    val drag by rememberUpdatedState(onDrag)
    val dragEnd by rememberUpdatedState(onDragEnd)
    // graphicsLayer comes first, so the shadow, background and click area all move with the
    // offset. A translation does not change layout, so neighbouring rows keep their places.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer { translationY = if (isDraggedCurrent) currentDragOffset else 0f }
            .shadow(if (isDraggedCurrent) 8.dp else 0.dp, RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .clickable(onClick = onItemClick)
            .padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text the remaining width, so the buttons and handle keep their size
        // and long text is cut with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = collection.title,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Copying to a local lets the null check smart-cast it to String for Text.
            val description = collection.description
            if (!description.isNullOrBlank()) {
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                    color = textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // postCount is shown as a plain number followed by a label.
            Text(
                text = "${collection.postCount} 篇作品",
                style = MaterialTheme.typography.labelSmall,
                color = textSecondary
            )
        }
        // These buttons only report the tap; opening the edit or delete dialog is left to the
        // caller.
        TextButton(onClick = onEdit, content = CollectionManagementScreenSlots.rowEditText)
        TextButton(onClick = onDelete, content = CollectionManagementScreenSlots.rowDeleteText)
        // A 40.dp box with 8.dp padding leaves a 24.dp glyph inside a larger touch target. Drags
        // are detected only on this handle, so taps on the rest of the row still open it.
        Icon(
            imageVector = Icons.Default.DragHandle,
            contentDescription = "拖动排序",
            tint = textSecondary,
            modifier = Modifier
                .size(40.dp)
                .padding(8.dp)
                .pointerInput(Unit) {
                    // pointerInput(Unit) never restarts. A cancelled drag goes to the same dragEnd
                    // as a release, so the drag state is always closed out.
                    detectVerticalDragGestures(
                        onDragStart = { dragStart() },
                        onDragEnd = { dragEnd() },
                        onDragCancel = { dragEnd() }
                    ) { change, dragAmount ->
                        change.consume()
                        // dragAmount is the vertical change in pixels since the last event,
                        // positive downward. Consuming the change above keeps the list and
                        // pull-to-refresh from also acting on it.
                        drag(dragAmount)
                    }
                }
        )
    }
}

/*
 * Builds the image post form: an image strip with gallery picking, camera capture and drag
 * reordering, title and body fields, shared tag, topic and visibility fields, an optional
 * collection row, and a bottom bar that publishes. Data flows one way. CreatePostScreen collects
 * uiState from the view model, and every edit, toggle or publish goes back through view model
 * calls. Which dialog or sheet is open is kept in local remembered flags. Camera capture passes a
 * FileProvider URI from onTakePhotoClick into saveable slots that the two result callbacks read,
 * so each slot must be set before its launcher returns. Loading and busy overlays are stacked over
 * the form, and a successful publish navigates back.
 */
package com.welbenex.vision.app.ui.publish

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.EditableImageItem
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.model.Topic
import com.welbenex.vision.app.data.model.User
import java.io.File
import kotlin.math.roundToInt

/**
 * Shared tag for every log line of the camera capture flow.
 */
private const val TAG_TAKE_PHOTO = "CreatePostTakePhoto"

/**
 * Entry composable for the image post form. Besides the view model's state it owns three open
 * flags and two camera URI slots. Every launcher is created here so that its callback can write
 * those slots. Publishing is started from the bottom bar, and this function only reacts to
 * publishSuccess by navigating back.
 */
@Composable
fun CreatePostScreen(
    viewModel: CreatePostViewModel,
    onNavigateBack: () -> Unit
) {
    // collectAsState recomposes the screen on each new state, and every child below reads from
    // this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    // These flags use plain remember, so an open dialog or sheet closes again after a
    // configuration change. The camera URIs below use rememberSaveable and survive it.
    var showPrivacySelector by remember { mutableStateOf(false) }
    var showCollectionSelector by remember { mutableStateOf(false) }
    var showTopicSelector by remember { mutableStateOf(false) }

    // Results go on only when at least one image was chosen. An empty list means the picker was
    // closed.
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems = 9)
    ) { uris ->
        if (uris.isNotEmpty()) {
            viewModel.addImages(uris)
        }
    }

    // rememberSaveable keeps both URIs across activity recreation, which can happen while the
    // camera or the permission screen is in front. Uri is Parcelable, so it can be saved.
    var pendingCameraPhotoUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Holds the capture URI while the camera permission request is outstanding. The permission
    // callback moves it into cameraOutputUri and then clears it.
    var cameraOutputUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    // The camera app writes the photo into the file behind the URI, so this callback only gets a
    // Boolean and reads the URI back from saved state.
    val takePictureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success: Boolean ->
        Log.d(TAG_TAKE_PHOTO, "takePictureLauncher callback: success=$success, cameraOutputUri=$cameraOutputUri")
        // success is false when the user backs out of the camera, and nothing is added then.
        if (success) {
            // A null cameraOutputUri makes even a successful result add nothing rather than fail.
            cameraOutputUri?.let { uri ->
                Log.d(TAG_TAKE_PHOTO, "takePictureLauncher: adding image uri=$uri")
                viewModel.addImages(listOf(uri))
            }
        }
        // Cleared after success, cancel and failure alike, so a later callback cannot add a stale
        // file.
        cameraOutputUri = null
    }

    // Reached only when onTakePhotoClick found the permission missing. It finishes the capture
    // that click started, using the URI parked in pendingCameraPhotoUri.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        Log.d(TAG_TAKE_PHOTO, "cameraPermissionLauncher callback: granted=$granted, pendingUri=$pendingCameraPhotoUri")
        if (granted) {
            // A null pending URI means permission is granted but no photo is taken.
            pendingCameraPhotoUri?.let { uri ->
                cameraOutputUri = uri
                Log.d(TAG_TAKE_PHOTO, "cameraPermissionLauncher: posting takePictureLauncher.launch(uri)")
                // Posting to the main looper runs the launch after this callback has returned, not
                // from inside it. cameraOutputUri is set before the post so the camera callback
                // can read it.
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    // The local uri value is launched rather than a state read, so a later change
                    // to either slot does not change which file the camera writes to.
                    takePictureLauncher.launch(uri)
                    Log.d(TAG_TAKE_PHOTO, "cameraPermissionLauncher: takePictureLauncher.launch(uri) called")
                }
            }
        } else {
            // Nothing is launched on denial. Pressing again goes through onTakePhotoClick once
            // more and creates a fresh temp file and URI.
            Toast.makeText(context, "需要相机权限才能拍摄", Toast.LENGTH_SHORT).show()
        }
        // Cleared whether or not permission was granted. On grant the URI has already been copied
        // into cameraOutputUri above.
        pendingCameraPhotoUri = null
    }

    // 发布成功后返回
    LaunchedEffect(uiState.publishSuccess) {
        // The effect reruns each time publishSuccess changes, and it also runs on first
        // composition while the flag is false, so the check is needed.
        if (uiState.publishSuccess) {
            onNavigateBack()
        }
    }

    // The zero window insets stop the top bar from adding status-bar padding of its own.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { CreatePostTitle(uiState) },
                navigationIcon = { CreatePostNavigationIcon(onNavigateBack) },
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The whole form scrolls as one column. The 88.dp bottom padding lets the last fields
            // scroll above the bottom bar Surface that overlays this Box.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // pointerInput(Unit) installs the tap detector once. A tap on the form
                        // clears focus, which dismisses the keyboard.
                        detectTapGestures(onTap = { focusManager.clearFocus() })
                    }
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 88.dp)
            ) {
                // The picker opens only while fewer than 9 images are selected. The camera path
                // receives setters because the URI state is held in this composable.
                ImagePickerSection(
                    list = uiState.selectedImages,
                    onPick = {
                        val remaining = 9 - uiState.selectedImages.size
                        if (remaining > 0) imagePickerLauncher.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        )
                    },
                    onTakePhoto = {
                        onTakePhotoClick(
                            context = context,
                            cameraPermissionLauncher = cameraPermissionLauncher,
                            uiState = uiState,
                            setCameraOutputUri = { cameraOutputUri = it },
                            takePictureLauncher = takePictureLauncher,
                            setPendingCameraPhotoUri = { pendingCameraPhotoUri = it }
                        )
                    },
                    onRemove = { viewModel.removeImage(it) },
                    onReorder = { from, to -> viewModel.reorderImages(from, to) }
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Built once per composition and shared by the title, the body and the tag field
                // passed down. All three get a transparent container and the same 50% underline,
                // focused or not.
                val textFieldColors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                )

                // Each keystroke goes to updateTitle, and the field shows uiState.title back, so
                // the text on screen is whatever the view model stores.
                TextField(
                    value = uiState.title,
                    onValueChange = { viewModel.updateTitle(it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("标题") },
                    singleLine = true,
                    colors = textFieldColors
                )

                // Fixed at 200.dp. Up to 8 lines show before the text scrolls inside the field.
                TextField(
                    value = uiState.content,
                    onValueChange = { viewModel.updateContent(it) },
                    modifier = Modifier.fillMaxWidth().height(200.dp),
                    placeholder = { Text("正文") },
                    maxLines = 8,
                    colors = textFieldColors
                )

                // Topic and visibility taps only raise the local flags here. The dialog and sheet
                // they open are drawn at the end of this function, outside the Scaffold.
                TagsTopicsVisibilityFields(
                    uiState = uiState,
                    viewModel = viewModel,
                    textFieldColors = textFieldColors,
                    tagsPlaceholder = { Text("标签") },
                    onTopicClick = { showTopicSelector = true },
                    onVisibilityClick = { showPrivacySelector = true }
                )

                // The collection row is shown only outside edit mode and only when collections
                // exist. Titles come from availableCollections, so a selected id missing from it
                // is counted but has no title.
                if (!uiState.isEditMode && uiState.availableCollections.isNotEmpty()) {
                    // Example: with available collections 1, 2 and 3 titled A, B and C and
                    // selected ids {2, 5}, selectedTitles is [B] while selectedCount is 2.
                    val selectedTitles = uiState.availableCollections
                        .filter { it.id in uiState.selectedCollectionIds }
                        .map { it.title }
                    CollectionSelectorRow(
                        selectedCount = uiState.selectedCollectionIds.size,
                        selectedTitles = selectedTitles,
                        onClick = { showCollectionSelector = true }
                    )
                }

                // A null error hides the message. Any text is shown below the form fields.
                uiState.error?.let { error ->
                    Text(
                        text = error,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))
            }

            // Aligned to the bottom of the Box, and zIndex keeps it drawn above the scrolling
            // form.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .zIndex(10f),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 8.dp
            ) {
                // The publish button in the bar is disabled while isUploading or isPublishing is
                // set, so a second publish cannot start during the busy overlay.
                CreatePostBottomBar(
                    focusManager = focusManager,
                    viewModel = viewModel,
                    uiState = uiState
                )
            }
        }

        // 编辑模式且正在拉取初始数据：全屏 loading
        if (uiState.isEditMode && uiState.isLoadingForEdit) {
            // Drawn after the form's Box in the Scaffold content, so it covers the form. The 0.9
            // alpha surface nearly hides the form while edit data loads.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "正在加载…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }

        // Uploading and publishing share one overlay. When the edit loading overlay is also shown,
        // this one is drawn on top of it.
        if (uiState.isUploading || uiState.isPublishing) {
            // A half-black scrim with a card. The text and progress inside depend on which of the
            // two flags is set.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                Card(
                    modifier = Modifier.padding(32.dp).fillMaxWidth(0.8f),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    CreatePostUploadContent(uiState)
                }
            }
        }
    }

    if (showTopicSelector) {
        // TopicSelector starts a topic load when none are available and opens this dialog at the
        // same moment. The dialog can therefore open empty and fill in once availableTopics
        // arrives.
        TopicSelectorDialog(
            availableTopics = uiState.availableTopics,
            selectedTopics = uiState.selectedTopics,
            onTopicToggle = { viewModel.toggleTopic(it) },
            onDismiss = { showTopicSelector = false }
        )
    }

    // Both sheets are driven by the local flags kept with remember.
    if (showCollectionSelector) {
        // Toggles reach the view model at once, and the sheet redraws from the new
        // selectedCollectionIds. Closing only clears the flag.
        CollectionPickerSheet(
            collections = uiState.availableCollections,
            selectedIds = uiState.selectedCollectionIds,
            onToggle = { viewModel.toggleCollection(it) },
            onDismiss = { showCollectionSelector = false }
        )
    }

    if (showPrivacySelector) {
        // Dismissing and finishing both call the same onClose. Every visibility change was already
        // sent to the view model while the sheet was open.
        CreatePostVisibilitySheet(uiState, viewModel, onClose = { showPrivacySelector = false })
    }
}

/**
 * Order matters. The cap check comes first. The temp file and its content URI are made before the
 * permission check, so the same URI can go to the camera at once or be kept until the permission
 * result. Each failure shows a toast and returns without touching any state.
 */
private fun onTakePhotoClick(
    context: Context,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    uiState: CreatePostUiState,
    setCameraOutputUri: (Uri) -> Unit,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    setPendingCameraPhotoUri: (Uri?) -> Unit
) {
    Log.d(TAG_TAKE_PHOTO, "onTakePhotoClick: entered, selectedImages=${uiState.selectedImages.size}")
    // Same 9-image cap as the add tile. At 9 this returns before any file is created.
    if (uiState.selectedImages.size >= 9) {
        Log.w(TAG_TAKE_PHOTO, "onTakePhotoClick: already at max 9 images, ignoring")
        return
    }
    // createTempFile inserts a unique part between prefix and suffix. Each capture therefore gets
    // its own file and URI, which keeps the LazyRow keys below distinct.
    val photoFile = try {
        // An empty file is created at once, and the camera app later writes the photo into it
        // through the content URI.
        File.createTempFile("post_capture", ".jpg", context.cacheDir).also {
            Log.d(TAG_TAKE_PHOTO, "onTakePhotoClick: created temp file path=${it.absolutePath}")
        }
    } catch (e: Exception) {
        Log.e(TAG_TAKE_PHOTO, "onTakePhotoClick: createTempFile failed", e)
        Toast.makeText(context, "无法创建临时文件", Toast.LENGTH_SHORT).show()
        return
    }
    val uri = try {
        // The authority must match a FileProvider declared as "<packageName>.fileprovider", and
        // the cache directory must be among its shared paths. Otherwise getUriForFile throws and
        // the capture is abandoned.
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photoFile).also {
            Log.d(TAG_TAKE_PHOTO, "onTakePhotoClick: FileProvider uri=$it")
        }
    } catch (e: Exception) {
        Log.e(TAG_TAKE_PHOTO, "onTakePhotoClick: getUriForFile failed", e)
        Toast.makeText(context, "无法准备拍摄", Toast.LENGTH_SHORT).show()
        return
    }
    // The permission is checked on every press, so once it has been granted the request step is
    // skipped entirely.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED
    ) {
        // Set before posting so the result callback finds the URI even though launch runs later.
        setCameraOutputUri(uri)
        Log.d(TAG_TAKE_PHOTO, "onTakePhotoClick: posting takePictureLauncher.launch(uri)")
        // The launch runs on a later main-looper turn here, just as it does in the permission
        // callback, so both paths launch the camera the same way.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            takePictureLauncher.launch(uri)
            Log.d(TAG_TAKE_PHOTO, "onTakePhotoClick: takePictureLauncher.launch(uri) called")
        }
    } else {
        // Without the camera permission the URI is parked here, and the photo is taken from the
        // permission callback once permission is granted.
        setPendingCameraPhotoUri(uri)
        Log.d(TAG_TAKE_PHOTO, "onTakePhotoClick: launching camera permission request")
        // The result arrives in cameraPermissionLauncher's callback, which finishes the capture
        // from pendingCameraPhotoUri.
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Shows the count header and a horizontal strip with an optional add tile followed by one
 * ImageTile per item. Drag state is held here and passed into every tile. A drop becomes a single
 * onReorder(from, to) call only when the index changed. Removal passes the item itself, not its
 * index.
 */
@Composable
private fun ImagePickerSection(
    list: List<EditableImageItem>,
    onPick: () -> Unit,
    onTakePhoto: () -> Unit,
    onRemove: (EditableImageItem) -> Unit,
    onReorder: (fromIndex: Int, toIndex: Int) -> Unit
) {
    // One drag step of 100 dp plus 8 dp, in pixels. At density 1.0 this is 108 px.
    val itemSizePx = with(LocalDensity.current) { (100.dp + 8.dp).toPx() }
    // Drag state lives here rather than in each tile, so every tile sees which one is moving and
    // how far. It is reset to null and 0 after every drop or reset.
    var draggedIndex by remember { mutableStateOf<Int?>(null) }
    // Pixels summed from every drag delta since the drag began. ImageTile divides this value by
    // itemSizePx to find the target slot.
    var dragOffsetPx by remember { mutableFloatStateOf(0f) }

    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "添加图片/长按拍摄（*）", style = MaterialTheme.typography.titleSmall)
            // Counts local and remote items together against the same 9 cap used by the add tile
            // and onTakePhotoClick.
            Text(
                text = "${list.size}/9",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Items are spaced 8.dp apart, which together with the 100.dp tiles gives the 108.dp step
        // stored in itemSizePx.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // At 9 images the add tile is removed, so neither picking nor capturing can be started
            // from the strip.
            if (list.size < 9) {
                // The add tile sits before the images but outside itemsIndexed. The index passed
                // to ImageTile is therefore still the position in list and can go straight to
                // onReorder.
                item { AddImageTile(onTakePhoto = onTakePhoto, onPick = onPick, imageCount = list.size) }
            }
            // Keys must be unique within the row, so the same local URI may not appear twice in
            // the list. Remote keys combine url and mediaId behind an "r_" prefix to keep them
            // apart from local URI strings. Stable keys keep each tile's state with its image when
            // the order changes.
            itemsIndexed(
                list,
                key = { _, item ->
                    when (item) {
                        is EditableImageItem.Local -> item.uri.toString()
                        is EditableImageItem.Remote -> "r_${item.url}_${item.mediaId}"
                    }
                }
            ) { index, item ->
                ImageTile(
                    index = index,
                    item = item,
                    totalCount = list.size,
                    itemSizePx = itemSizePx,
                    draggedIndex = draggedIndex,
                    dragOffsetPx = dragOffsetPx,
                    onDragStart = { draggedIndex = it },
                    onDrag = { idx, delta -> dragOffsetPx += delta; dragOffsetPx },
                    onDrop = { from, to ->
                        if (from != to) onReorder(from, to)
                        draggedIndex = null
                        dragOffsetPx = 0f
                    },
                    onDragReset = { draggedIndex = null; dragOffsetPx = 0f },
                    onRemove = { onRemove(item) }
                )
            }
        }
    }
}

/**
 * A clickable row that summarizes the selected topics. It opens nothing itself, and what a tap
 * does is decided by the caller's onClick.
 */
@Composable
internal fun TopicSelector(
    selectedTopics: List<Topic>,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // With no topics only the prompt shows. Otherwise the prompt shrinks to a caption
            // above the comma-joined names.
            if (selectedTopics.isEmpty()) {
                Text(
                    text = "选择话题",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                Text(
                    text = "选择话题",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // Names are joined in list order. Example: topics named A and B show as A, B.
                Text(
                    text = selectedTopics.joinToString(", ") { it.name },
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "选择话题",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Summarizes the current visibility. The icon is chosen from status and the text from
 * visibilityStatusLabel, so a new status value has to be handled in both places.
 */
@Composable
internal fun VisibilitySelector(
    status: String,
    selectedLevels: Set<Int>,
    selectedUsers: List<User>,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any status other than "public", including "users", shows the lock icon.
            Icon(
                imageVector = when (status) {
                    "public" -> Icons.Default.Public
                    "private" -> Icons.Default.Lock
                    else -> Icons.Default.Lock
                },
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )

            Text(
                text = visibilityStatusLabel(status, selectedLevels, selectedUsers),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "修改",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** 标签输入、热门标签、话题与可见范围：图文与视频发布页共用这一段表单。 */
@Composable
internal fun TagsTopicsVisibilityFields(
    uiState: CreatePostUiState,
    viewModel: CreatePostViewModel,
    textFieldColors: TextFieldColors,
    tagsPlaceholder: @Composable () -> Unit,
    onTopicClick: () -> Unit,
    onVisibilityClick: () -> Unit
) {
    // The tag text is free-form. HotTagsSection splits this same string to decide which hot tags
    // are already in use.
    TextField(
        value = uiState.tags,
        onValueChange = { viewModel.updateTags(it) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = tagsPlaceholder,
        singleLine = true,
        colors = textFieldColors
    )

    // Receives the raw tag text so it can grey out hot tags already typed. A chip tap goes to
    // addTagFromHot, which decides how the text changes.
    HotTagsSection(
        hotTags = uiState.hotTags,
        isLoadingHotTags = uiState.isLoadingHotTags,
        currentTagsInput = uiState.tags,
        onAddTag = { viewModel.addTagFromHot(it) }
    )

    // Topics load lazily on the first open. When none are loaded, the load starts and the dialog
    // opens at once without waiting for it.
    TopicSelector(
        selectedTopics = uiState.selectedTopics,
        onClick = {
            if (uiState.availableTopics.isEmpty()) viewModel.loadTopics()
            onTopicClick()
        }
    )

    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        thickness = 0.5.dp,
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f)
    )

    // userStatus drives both this row and the sheet opened from it through
    // CreatePostVisibilitySheet.
    VisibilitySelector(
        status = uiState.userStatus,
        selectedLevels = uiState.selectedLevels,
        selectedUsers = uiState.selectedVisibilityUsers,
        onClick = onVisibilityClick
    )
}

/** 可见范围选择面板，接到发布页的 ViewModel 上：图文与视频发布页共用。 */
@Composable
internal fun CreatePostVisibilitySheet(uiState: CreatePostUiState, viewModel: CreatePostViewModel, onClose: () -> Unit) {
    // Each callback reads the uiState captured at this composition. A status change passes the
    // current levels and users along, so switching status keeps them. Choosing users also loads
    // the user list for the current list type.
    VisibilityPickerSheet(
        status = uiState.userStatus,
        selectedLevels = uiState.selectedLevels,
        selectedUsers = uiState.selectedVisibilityUsers,
        availableUsers = uiState.availableVisibilityUsers,
        isLoadingUsers = uiState.isLoadingVisibilityUsers,
        userListType = uiState.visibilityUserListType,
        searchQuery = uiState.visibilityUserQuery,
        onStatusChange = { status ->
            viewModel.updateVisibility(status, uiState.selectedLevels, uiState.selectedVisibilityUsers)
            if (status == "users") viewModel.loadVisibilityUsers(uiState.visibilityUserListType)
        },
        onLevelToggle = { viewModel.toggleVisibilityLevel(it) },
        onUserToggle = { viewModel.toggleVisibilityUser(it) },
        onListTypeChange = { viewModel.loadVisibilityUsers(it) },
        onSearch = { query -> viewModel.loadVisibilityUsers(uiState.visibilityUserListType, query) },
        onDismiss = onClose,
        onDone = onClose
    )
}

/**
 * Lists availableTopics with one checkbox each. It keeps no state and redraws from selectedTopics
 * after each toggle. Nothing here limits how many topics are checked, and that is left to
 * onTopicToggle. CreatePostScreen passes no title, so the default heading is used there.
 */
@Composable
internal fun TopicSelectorDialog(
    availableTopics: List<Topic>,
    selectedTopics: List<Topic>,
    onTopicToggle: (Topic) -> Unit,
    onDismiss: () -> Unit,
    title: @Composable () -> Unit = { Text("选择话题") }
) {
    // The confirm button and an outside tap both just close the dialog, because every toggle has
    // already taken effect.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("确定")
            }
        },
        title = title,
        text = {
            Column {
                // Selection is matched by topic id, not by object equality, so a copy of a
                // selected topic still shows as checked.
                availableTopics.forEach { topic ->
                    val isSelected = selectedTopics.any { it.id == topic.id }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onTopicToggle(topic) }
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = topic.name)
                        // The row and the checkbox both toggle, so tapping the topic name works
                        // too.
                        Checkbox(
                            checked = isSelected,
                            onCheckedChange = { onTopicToggle(topic) }
                        )
                    }
                }
            }
        }
    )
}

@Preview(showBackground = true)
@Composable
private fun CreatePostScreenPreview() {
    MaterialTheme {
    }
}

/**
 * Mirrors the header and row of ImagePickerSection for an empty list, so only the add tile
 * appears.
 */
@Preview(showBackground = true)
@Composable
fun ImagePickerSectionPreview() {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "* 添加/拍摄", style = MaterialTheme.typography.titleSmall)
            Text(
                text = "0/9",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The callbacks are empty, so tapping or long-pressing the tile in a preview does
            // nothing.
            item { AddImageTile(onTakePhoto = {}, onPick = {}, imageCount = 0) }
        }
    }
}

@Composable
private fun CreatePostTitle(uiState: CreatePostUiState) {
    // The wording switches on isEditMode between the edit title and the publish title.
    Text(if (uiState.isEditMode) "编辑图文" else "发布图文")
}

@Composable
private fun CreatePostNavigationIcon(onBack: () -> Unit) {
    // The icon is the shared slot lambda from CreatePostScreenSlots, so the same lambda instance
    // is passed on every recomposition.
    IconButton(onClick = onBack, content = CreatePostScreenSlots.closeIcon)
}

/**
 * 热门标签：点一下追加到标签输入框，已在输入框里的标签不能再点。加载中且还没有标签时只显示进度。
 */
@Composable
internal fun HotTagsSection(
    hotTags: List<Tag>,
    isLoadingHotTags: Boolean,
    currentTagsInput: String,
    onAddTag: (Tag) -> Unit
) {
    // The section is hidden only when there are no tags and none are loading. While loading with
    // tags already present, both the chips and the spinner show.
    if (hotTags.isEmpty() && !isLoadingHotTags) return
    // Both the ASCII comma and the full-width comma separate names. Example: cat， dog,sky gives
    // [cat, dog, sky]. An empty input gives one empty name, which matches only a tag whose name is
    // empty.
    val addedNames = currentTagsInput.split(",", "，").map { it.trim() }
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "热门标签",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            if (isLoadingHotTags) {
                Spacer(modifier = Modifier.width(8.dp))
                CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 1.5.dp)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by tag id, so ids must be unique. The enabled check ignores case, so #Cat is
            // disabled once cat has been typed.
            items(hotTags, key = { it.id }) { tag ->
                SuggestionChip(
                    onClick = { onAddTag(tag) },
                    label = { Text("#${tag.name}") },
                    enabled = addedNames.none { it.equals(tag.name, ignoreCase = true) }
                )
            }
        }
    }
}

/**
 * A label with a one-line summary built from the selectedCount and selectedTitles that the caller
 * computed.
 */
@Composable
private fun CollectionSelectorRow(
    selectedCount: Int,
    selectedTitles: List<String>,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "添加到合集",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium
        )
        // With none selected this shows the not-selected text. Otherwise it shows the titles
        // joined by 、, and falls back to the count text when no selected id has a known title.
        // Example: count 2 with titles [] shows the count text for 2.
        Text(
            text = if (selectedCount == 0) "未选择" else selectedTitles.joinToString("、").ifEmpty { "已选 $selectedCount 个" },
            color = if (selectedCount == 0) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            modifier = Modifier.padding(start = 16.dp)
        )
    }
}

/**
 * 底栏：左侧下载设置（点开下载设置面板），右侧发布按钮。上传或发布中按钮不可点。
 */
@Composable
private fun CreatePostBottomBar(
    focusManager: FocusManager,
    viewModel: CreatePostViewModel,
    uiState: CreatePostUiState
) {
    // The flag is local to the bar, and the sheet it controls is drawn after the Row inside this
    // same function.
    var showAllowDownloadPicker by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label reads uiState.allowDownload, so it changes only after the sheet confirms and
        // the view model stores the new value.
        Text(
            text = if (uiState.allowDownload) "允许下载" else "禁止下载",
            modifier = Modifier
                .clickable { showAllowDownloadPicker = true }
                .padding(vertical = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.width(16.dp))
        // Focus is cleared first so the keyboard closes before publishPost starts. The two flags
        // keep the button disabled until uploading and publishing have both finished.
        Button(
            onClick = {
                focusManager.clearFocus()
                viewModel.publishPost()
            },
            modifier = Modifier.weight(1f),
            enabled = !uiState.isUploading && !uiState.isPublishing,
            shape = RoundedCornerShape(24.dp)
        ) {
            PublishButtonLabel(rememberUpdatedState(uiState))
        }
    }
    if (showAllowDownloadPicker) {
        // Confirming both stores the choice and closes the sheet. Dismissing closes it without
        // calling updateAllowDownload.
        AllowDownloadPickerSheet(
            allowDownload = uiState.allowDownload,
            onConfirm = {
                viewModel.updateAllowDownload(it)
                showAllowDownloadPicker = false
            },
            onDismiss = { showAllowDownloadPicker = false }
        )
    }
}

/**
 * Body of the busy overlay card. isUploading takes precedence, so when both flags are set the
 * upload text and progress bar show.
 */
@Composable
private fun CreatePostUploadContent(uiState: CreatePostUiState) {
    Column(
        modifier = Modifier.padding(24.dp).fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = if (uiState.isUploading) "正在上传图片..." else "正在发布...",
            style = MaterialTheme.typography.titleMedium
        )
        if (uiState.isUploading) {
            // Clamped to 0..1 so out-of-range progress cannot overfill the bar. Example: 0.456
            // shows 45% because toInt truncates, and 1.2 shows 100%.
            val progress = uiState.uploadProgress.coerceIn(0f, 1f)
            Spacer(modifier = Modifier.height(8.dp))
            // Progress is given as a lambda that returns the clamped value captured in this
            // composition.
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "${(progress * 100).toInt()}%",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * 一张已选图片：长按后左右拖动换位置，松手时按拖过的格数落位；第一张标「封面」，右上角删除。
 */
@Composable
private fun ImageTile(
    index: Int,
    item: EditableImageItem,
    totalCount: Int,
    itemSizePx: Float,
    draggedIndex: Int?,
    dragOffsetPx: Float,
    onDragStart: (Int) -> Unit,
    onDrag: (Int, Float) -> Float,
    onDrop: (Int, Int) -> Unit,
    onDragReset: () -> Unit,
    onRemove: () -> Unit
) {
    // Only the tile whose index equals draggedIndex moves. All other tiles stay at rest, because
    // the list itself is reordered only on drop.
    val isDragging = draggedIndex == index
    Box(
        modifier = Modifier
            .size(100.dp)
            .zIndex(if (isDragging) 1f else 0f)
            .graphicsLayer {
                // graphicsLayer moves and scales only the drawing, so the row layout does not
                // shift during the drag. The zIndex above keeps the moving tile drawn over its
                // neighbours.
                translationX = if (isDragging) dragOffsetPx else 0f
                scaleX = if (isDragging) 1.05f else 1f
                scaleY = if (isDragging) 1.05f else 1f
            }
            .pointerInput(index, totalCount) {
                // pointerInput is keyed on index and totalCount. The detector restarts when the
                // tile's position or the list size changes, which resets this offset and gives the
                // closures the new index.
                var offset = 0f
                // offset takes the value onDrag returns, which is the shared dragOffsetPx. On drop
                // the target is index plus offset divided by itemSizePx, rounded and then clamped.
                // Example: with a 108 px step, tile 1 dragged 170 px right gives 1 + round(1.57) =
                // 3, clamped to totalCount - 1. Dragging 50 px gives 1 + 0 = 1, so no move
                // happens.
                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        offset = 0f
                        onDragStart(index)
                    },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        offset = onDrag(index, dragAmount.x)
                    },
                    onDragEnd = {
                        onDrop(index, (index + (offset / itemSizePx).roundToInt()).coerceIn(0, totalCount - 1))
                    },
                    onDragCancel = onDragReset
                )
            }
    ) {
        // Local items load from their uri and remote items from their url. Crop fills the square
        // tile.
        AsyncImage(
            model = when (item) {
                is EditableImageItem.Local -> item.uri
                is EditableImageItem.Remote -> item.url
            },
            contentDescription = null,
            modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        // Position 0 is the cover, so after a reorder the badge follows whichever image is first.
        if (index == 0) {
            // The translucent black backing keeps the white cover label readable over any photo.
            Surface(
                modifier = Modifier.align(Alignment.TopStart).padding(4.dp),
                shape = RoundedCornerShape(4.dp),
                color = Color.Black.copy(alpha = 0.6f),
                content = CreatePostScreenSlots.coverBadgeText
            )
        }
        // A small clickable circle in the top corner removes this tile's item through the caller.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(24.dp)
                .background(Color.Black.copy(alpha = 0.6f), CircleShape)
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "删除",
                modifier = Modifier.size(14.dp),
                tint = Color.White
            )
        }
    }
}

/**
 * 添加格：点一下从相册选图，长按拍照。
 */
@Composable
private fun AddImageTile(
    onTakePhoto: () -> Unit,
    onPick: () -> Unit,
    imageCount: Int
) {
    // rememberUpdatedState lets the handler, which is created only once, call the latest lambdas
    // after recompositions that pass new ones.
    val currentOnTakePhoto by rememberUpdatedState(onTakePhoto)
    val currentOnPick by rememberUpdatedState(onPick)
    val tapHandler = remember { ImagePickerTapHandler({ currentOnTakePhoto() }, { currentOnPick() }) }
    // Looks the same as the add tile slot in CreatePostScreenSlots, but this version shows the
    // live count and takes gestures.
    Box(
        modifier = Modifier
            .size(100.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHighest)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
            .pointerInput(Unit, tapHandler),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Default.Add, "添加/拍摄", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Text("添加/拍摄", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Text("$imageCount/9", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * 可见范围一行的文字：公开、私密、按等级、指定用户（列出前三个昵称）。
 */
internal fun visibilityStatusLabel(status: String, selectedLevels: Set<Int>, selectedUsers: List<User>): String =
    when (status) {
        "public" -> "公开 · 所有人可见"
        "private" -> "私密 · 仅自己可见"
        "level" -> "部分等级可见 · ${selectedLevels.size}个等级"
        "users" -> if (selectedUsers.isEmpty()) {
            "指定用户可见 · 未选择"
        } else {
            // Up to three names are shown, each the nickname or the name when the nickname is
            // null. Example: users A, B, C and D give A、B、C followed by the total of 4.
            val names = selectedUsers.take(3).joinToString("、") { it.nickname ?: it.name }
            // The total is appended only above three users. With exactly three, all names are
            // listed without it.
            if (selectedUsers.size > 3) "指定用户可见 · $names 等${selectedUsers.size}人" else "指定用户可见 · $names"
        }
        else -> status
    }

/*
 * Builds the screen for publishing or editing a video post as a form over a view model's collected
 * UI state. Each edit and pick result goes straight to the view model, and the screen redraws from
 * the state it gets back. The preview and cover section appear only once a video source exists,
 * whether a new local pick or the existing URL. Three local flags open the topic dialog, the
 * download sheet and the visibility sheet, which are drawn after the Scaffold. A shared dim
 * overlay covers frame extraction, upload and publishing, and a true publishSuccess sends the user
 * back through onBack.
 */
package com.welbenex.vision.app.ui.publish

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage

/**
 * 发布 / 编辑视频：选视频（预览播放），从抽出的 10 帧里选封面或上传自定义封面，填写标题、正文、标签、话题，
 * 设置可见范围与下载，底部发布。编辑时视频不可换，只能改封面和文字等设置。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateVideoPostScreen(
    viewModel: CreatePostViewModel,
    onBack: () -> Unit
) {
    // The State holder is kept as well as the delegated value, because PublishButton and
    // PublishStatus receive the holder itself rather than a snapshot of the current state.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val focusManager = LocalFocusManager.current

    // These picker flags are remembered only in this composition, not in the view model, so they
    // survive recomposition but are lost if the activity is recreated.
    var showPrivacySelector by remember { mutableStateOf(false) }
    var showTopicPicker by remember { mutableStateOf(false) }
    var showAllowDownloadPicker by remember { mutableStateOf(false) }

    // A null uri means the user left the picker without choosing, so the view model is not called
    // and the current video stays as it was.
    val videoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) viewModel.selectVideo(uri) }

    // Uses the same picker contract as the video launcher; it is limited to images only when
    // launched, and its result goes to uploadCustomCover instead of selectVideo.
    val coverPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) viewModel.uploadCustomCover(uri) }

    // 发布成功后返回
    LaunchedEffect(uiState.publishSuccess) {
        // Keyed on publishSuccess, so the effect restarts only when the flag changes; if it is
        // already true on first composition, onBack runs at once.
        if (uiState.publishSuccess) onBack()
    }

    // Zero window insets stop the top bar from adding its own status-bar padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (uiState.isEditMode) "编辑视频" else "发布视频") },
                navigationIcon = { IconButton(onClick = onBack) { CloseIcon() } },
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The tap handler is remembered per focus manager, so a new one is built only when the
            // focus manager changes. The 88dp bottom padding leaves room for the publish bar that
            // overlays the bottom of this column, so the last fields can scroll clear of it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit, remember(focusManager) { FocusClearTapHandler(focusManager) })
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 88.dp)
            ) {
                // 新选的本地视频优先；编辑时还没缓存到本地就播放原地址
                val videoSource = uiState.selectedVideo ?: uiState.existingVideoUrl?.let { Uri.parse(it) }
                // For example, in edit mode with no new pick but an existingVideoUrl, the parsed
                // URL becomes the source and the preview shows; the add-video placeholder appears
                // only when both are null.
                if (videoSource == null) {
                    Box(
                        modifier = Modifier
                            .padding(16.dp)
                            .fillMaxWidth()
                            .height(200.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                            .clickable {
                                // VideoOnly limits the system picker to videos, so selectVideo
                                // only ever gets a video uri from this path.
                                videoPickerLauncher.launch(
                                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.Add, "添加视频", tint = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text("添加视频", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                } else {
                    // Passing null in edit mode hides the remove button, because VideoPreview
                    // draws it only for a non-null callback; this is how the video stays fixed
                    // when editing.
                    VideoPreview(
                        uri = videoSource,
                        onRemove = if (uiState.isEditMode) null else ({ viewModel.removeVideo() })
                    )
                }

                // The cover section depends on the same source check, so covers cannot be chosen
                // before any video is present.
                if (videoSource != null) {
                    CoverSection(
                        uiState = uiState,
                        onFrameClick = { viewModel.selectVideoFrame(it) },
                        onUploadCover = {
                            coverPickerLauncher.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        }
                    )
                }

                // Built once per recomposition and shared by the title, body and tag fields, so
                // all three have the same transparent background and half-alpha underline.
                val textFieldColors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                )
                TextField(
                    value = uiState.title,
                    onValueChange = { viewModel.updateTitle(it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { TitlePlaceholder() },
                    singleLine = true,
                    colors = textFieldColors
                )
                // The body has a fixed 160dp height with maxLines 6, so longer text scrolls inside
                // the field rather than growing the form.
                TextField(
                    value = uiState.content,
                    onValueChange = { viewModel.updateContent(it) },
                    modifier = Modifier.fillMaxWidth().height(160.dp),
                    placeholder = { BodyPlaceholder() },
                    maxLines = 6,
                    colors = textFieldColors
                )
                // Topic and visibility taps only set local flags; the dialogs they open are
                // composed at the end of this function.
                TagsTopicsVisibilityFields(
                    uiState = uiState,
                    viewModel = viewModel,
                    textFieldColors = textFieldColors,
                    tagsPlaceholder = { TagsPlaceholder() },
                    onTopicClick = { showTopicPicker = true },
                    onVisibilityClick = { showPrivacySelector = true }
                )
                // The row shows the current download setting, and a tap opens the picker sheet
                // instead of toggling the value directly.
                Text(
                    text = if (uiState.allowDownload) "允许下载" else "禁止下载",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { showAllowDownloadPicker = true }
                        .padding(16.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
                // The error line is drawn only while the state holds a non-null message, below the
                // download row.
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

            // Aligned to the bottom of the Box and raised with zIndex 10, this bar stays fixed
            // above the scrolling column, which is why the column reserves its 88dp of bottom
            // padding.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .zIndex(10f),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 8.dp
            ) {
                PublishButton(focusManager = focusManager, viewModel = viewModel, uiState = uiStateHolder)
            }

            // 抽帧、上传、发布共用一个遮罩
            if (uiState.isExtractingFrames || uiState.isUploading || uiState.isPublishing) {
                // A full-size 50% black layer with a centred card 80% as wide, drawn last in the
                // Box while any of the three busy flags is true.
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
                        // PublishStatus gets the State holder rather than the value, matching
                        // PublishButton.
                        Column { PublishStatus(uiStateHolder) }
                    }
                }
            }
        }
    }

    // The topic dialog reads both the available topics and the selected ones from state, and each
    // toggle goes to the view model; only dismissal closes it.
    if (showTopicPicker) {
        TopicSelectorDialog(
            availableTopics = uiState.availableTopics,
            selectedTopics = uiState.selectedTopics,
            onTopicToggle = { viewModel.toggleTopic(it) },
            onDismiss = { showTopicPicker = false },
            title = { TopicPickerTitle() }
        )
    }

    // Confirming writes the chosen value to the view model and then closes the sheet; dismissing
    // closes it and leaves allowDownload unchanged.
    if (showAllowDownloadPicker) {
        AllowDownloadPickerSheet(
            allowDownload = uiState.allowDownload,
            onConfirm = {
                viewModel.updateAllowDownload(it)
                showAllowDownloadPicker = false
            },
            onDismiss = { showAllowDownloadPicker = false }
        )
    }

    if (showPrivacySelector) {
        // The visibility sheet receives the whole view model, so its changes go there directly,
        // and it closes through onClose.
        CreatePostVisibilitySheet(uiState, viewModel, onClose = { showPrivacySelector = false })
    }
}

/**
 * 视频预览：播放器随 uri 重建，离开时释放；非编辑时右上角可移除视频。
 */
@Composable
private fun VideoPreview(uri: Uri, onRemove: (() -> Unit)?) {
    val context = LocalContext.current
    // Keyed on uri, so a new source builds a new player. prepare() loads the media, but
    // playWhenReady is not set, so ExoPlayer's default of false keeps playback from starting on
    // its own.
    val exoPlayer = remember(uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(androidx.media3.common.MediaItem.fromUri(uri))
            prepare()
        }
    }
    // Keyed on the player instance, so the effect is disposed for the old player when the uri
    // changes and again when the preview leaves composition.
    DisposableEffect(exoPlayer) { ReleasePlayerOnDispose(exoPlayer) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(220.dp)
            .background(Color.Black)
    ) {
        // The factory runs only once per view, so update points the existing PlayerView at the new
        // player after the uri changes.
        AndroidView(
            factory = { PlayerView(it).apply { player = exoPlayer } },
            update = { it.player = exoPlayer },
            modifier = Modifier.fillMaxSize()
        )
        // The remove button sits top-right over the black video area, and the white BackIcon keeps
        // it visible there.
        if (onRemove != null) {
            IconButton(onClick = onRemove, modifier = Modifier.align(Alignment.TopEnd)) { BackIcon() }
        }
    }
}

/**
 * 封面：当前封面（自定义图 → 选中的帧 → 原封面），下面一排视频帧可点选，另可上传自定义封面。
 */
@Composable
private fun CoverSection(
    uiState: CreatePostUiState,
    onFrameClick: (Long) -> Unit,
    onUploadCover: () -> Unit
) {
    // The cover is chosen in priority order: custom image, then the selected frame thumbnail, then
    // the existing cover URL, and an empty box if none exists.
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(text = "选择封面", style = MaterialTheme.typography.titleSmall)
        Spacer(modifier = Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            val coverModifier = Modifier
                .size(width = 90.dp, height = 120.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerHighest)
            // Copied into a local val so the null check below smart-casts it, allowing
            // asImageBitmap to be called without a non-null assertion.
            val thumbnail = uiState.videoThumbnail
            // For example, with a custom cover uploaded and a frame also selected, the first
            // branch wins and the custom image is shown.
            when {
                uiState.customCoverUri != null -> AsyncImage(
                    model = uiState.customCoverUri,
                    contentDescription = "封面",
                    modifier = coverModifier,
                    contentScale = ContentScale.Crop
                )
                thumbnail != null -> Image(
                    bitmap = thumbnail.asImageBitmap(),
                    contentDescription = "封面",
                    modifier = coverModifier,
                    contentScale = ContentScale.Crop
                )
                uiState.existingCoverUrl != null -> AsyncImage(
                    model = uiState.existingCoverUrl,
                    contentDescription = "封面",
                    modifier = coverModifier,
                    contentScale = ContentScale.Crop
                )
                else -> Box(coverModifier)
            }
            Spacer(modifier = Modifier.width(16.dp))
            OutlinedButton(onClick = onUploadCover) { UploadCoverButtonContent() }
        }
        // The frame strip is drawn only once frames exist, so no empty row appears while
        // extraction is still running.
        if (uiState.videoFrames.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each Pair is destructured into its time in ms and its bitmap, and the time is
                // the item key. LazyRow rejects duplicate keys, so two frames with the same time
                // would fail.
                items(uiState.videoFrames, key = { it.first }) { (timeMs, bitmap) ->
                    val selected = uiState.customCoverUri == null && uiState.selectedFrameTime == timeMs
                    // A frame is highlighted only when no custom cover is set and its time matches
                    // selectedFrameTime. For example, if the 2000 ms frame was chosen and a custom
                    // cover is then uploaded, no frame keeps its 2dp primary border.
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "视频帧",
                        modifier = Modifier
                            .size(width = 48.dp, height = 64.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .border(
                                width = if (selected) 2.dp else 0.dp,
                                color = if (selected) MaterialTheme.colorScheme.primary else Color.Transparent,
                                shape = RoundedCornerShape(4.dp)
                            )
                            .clickable { onFrameClick(timeMs) },
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }
}

/* ==================== 不捕获外部状态的可组合内容 ==================== */

@Composable
private fun CloseIcon() {
    // Used as the top bar's navigation icon, whose tap calls onBack directly.
    Icon(
        Icons.Default.Close,
        contentDescription = "关闭"
    )
}

@Composable
private fun TitlePlaceholder() {
    // onSurfaceVariant marks this as hint text and follows the theme.
    Text(
        "填写标题",
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Uses the same hint colour as the title placeholder so both empty fields look alike.
 */
@Composable
private fun BodyPlaceholder() {
    Text(
        "添加正文",
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Passed as a lambda into TagsTopicsVisibilityFields rather than composed here.
 */
@Composable
private fun TagsPlaceholder() {
    Text(
        "填写标签",
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * The RowScope receiver means this can only be called inside a row, such as the OutlinedButton
 * content in CoverSection.
 */
@Composable
private fun RowScope.UploadCoverButtonContent() {
    // No description, because the label beside it already names the action.
    Icon(
        Icons.Default.Add,
        contentDescription = null
    )
    // Keeps 8dp between the icon and the label in the button row.
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        "上传自定义封面"
    )
}

/**
 * Supplied as the title slot of TopicSelectorDialog.
 */
@Composable
private fun TopicPickerTitle() {
    // The limit of five lives inside this string, so changing it means editing this text too.
    Text(
        "选择话题（最多5个）"
    )
}

@Composable
private fun RowScope.ConfirmButtonContent() {
    Text(
        "确定"
    )
}

/**
 * Used for the remove button over the video preview, where the background is always black.
 */
@Composable
private fun BackIcon() {
    // Fixed white tint at 24dp, unaffected by the theme's colours.
    Icon(
        Icons.Default.Close,
        contentDescription = "返回",
        modifier = Modifier.size(24.dp),
        tint = Color.White,
    )
}

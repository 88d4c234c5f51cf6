/*
 * Lets the signed-in user change their profile: cover image, avatar, nickname, bio, gender and
 * birthday, and copy their numeric id. The screen reads everything from
 * `ProfileEditViewModel.uiState` and writes only through the view model's update, upload and
 * `clearError` calls. A new image takes two activity results in a row: the system photo picker,
 * then a UCrop activity, and the upload starts only after the crop succeeds. `pendingUploadType`
 * ("avatar" or "cover") is the state shared between those two callbacks, so it must be set before
 * the picker is launched. Text fields are edited in small dialogs whose visibility flags live
 * here, and errors from the view model are shown once as a toast and then cleared.
 */
package com.welbenex.vision.app.ui.profile

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.profile.components.CoverPickerPage
import com.welbenex.vision.app.ui.profile.components.ProfileCoverSheet
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.profileHeaderGreen
import com.welbenex.vision.app.ui.theme.textSecondary
import com.yalantis.ucrop.UCrop
import java.io.File

/**
 * Diameter of the avatar circle. The header box is 160dp of cover plus half this size, so the
 * avatar, aligned to the header's bottom, overlaps the cover by half: 160 + 52 = 212dp tall.
 */
private val EditAvatarSize = 104.dp
/**
 * White ring drawn around the avatar. The inner image is the avatar size minus the ring on both
 * sides: 104 - 2×3 = 98dp, which is the size passed to `CachedAvatarImage`.
 */
private val EditAvatarBorderWidth = 3.dp

/**
 * Editing screen composable. `openBioEditor` lets the caller open the bio dialog as soon as the
 * screen appears, and `modifier` is applied to the scrolling content column, not to the
 * `Scaffold`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("DEPRECATION")
@Composable
fun ProfileEditScreen(
    viewModel: ProfileEditViewModel,
    onNavigateBack: () -> Unit,
    openBioEditor: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Collecting as state recomposes the screen on every emission, so the loading, uploading,
    // saving and error flags below always reflect the latest view-model state.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    var showNicknameDialog by remember { mutableStateOf(false) }
    var showBioDialog by remember { mutableStateOf(false) }
    var showGenderDialog by remember { mutableStateOf(false) }
    var showBirthdayDialog by remember { mutableStateOf(false) }
    // Which image the current pick-and-crop run is for: "avatar", "cover" or null when no run is
    // active. It is written before each picker launch and read by both result callbacks.
    var pendingUploadType by remember { mutableStateOf<String?>(null) }
    // Current page of the cover bottom sheet. Null means the sheet is hidden, and the `Source` and
    // `Presets` pages are switched by the sheet's callbacks.
    var coverPickerPage by remember { mutableStateOf<CoverPickerPage?>(null) }

    // Keyed on the flag, so it runs on first composition and again whenever the flag changes. It
    // only ever opens the dialog and never closes it.
    LaunchedEffect(openBioEditor) {
        if (openBioEditor) {
            showBioDialog = true
        }
    }

    // Declared before the pick launcher because the pick callback launches this one with the UCrop
    // intent.
    val cropLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uploadType = pendingUploadType
        // The type is copied and then cleared on every crop outcome (success, error or cancel), so
        // a later result cannot reuse a stale value.
        pendingUploadType = null
        val intent = result.data
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                // `UCrop.getOutput` reads the cropped image's Uri from the result intent. That Uri
                // points at the cache file chosen in the pick callback.
                val resultUri = intent?.let { UCrop.getOutput(it) }
                // Nothing is uploaded if either the output Uri or the pending type is missing.
                if (resultUri != null && uploadType != null) {
                    // Any type other than "avatar" is treated as the cover.
                    if (uploadType == "avatar") {
                        viewModel.startAvatarUpload(resultUri)
                    } else {
                        viewModel.startCoverUpload(resultUri)
                    }
                }
            }
            // A crop error shows UCrop's message, or a fixed fallback when none is present. A
            // cancelled crop matches neither branch and does nothing.
            UCrop.RESULT_ERROR -> {
                val err = intent?.let { UCrop.getError(it) }
                Toast.makeText(context, err?.message ?: "裁剪失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // `PickVisualMedia` delivers a null Uri when the user backs out of the picker.
    val pickLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { selectedUri ->
        if (selectedUri == null) {
            // Clearing here means a cancelled pick leaves no type behind for the next run.
            pendingUploadType = null
            return@rememberLauncherForActivityResult
        }
        // A selection that arrives with no pending type is ignored.
        val uploadType = pendingUploadType ?: return@rememberLauncherForActivityResult
        // The millisecond timestamp gives each crop its own file in the app cache, for example
        // "profile_avatar_1700000000000.jpg", so a new crop never overwrites an earlier output.
        val destCache = File(
            context.cacheDir,
            if (uploadType == "avatar") "profile_avatar_${System.currentTimeMillis()}.jpg"
            else "profile_cover_${System.currentTimeMillis()}.jpg"
        )
        // ucrop 2.2.0 writes the crop to File(destination.path), so it is given the cache file's own
        // file:// Uri (a FileProvider content Uri's path names no file).
        val destUri = Uri.fromFile(destCache)
        // The avatar is cropped square and capped at 400×400. The cover is cropped 5:4 and capped
        // at 1000×800, which is the same 5:4 ratio, so the cap never distorts it.
        val uCrop = if (uploadType == "avatar") {
            UCrop.of(selectedUri, destUri)
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(400, 400)
        } else {
            UCrop.of(selectedUri, destUri)
                .withAspectRatio(5f, 4f)
                .withMaxResultSize(1000, 800)
        }
        // The crop activity is started only if UCrop returns an intent. Otherwise the selection is
        // dropped and `pendingUploadType` stays set until the next pick.
        uCrop.getIntent(context)?.let { cropLauncher.launch(it) }
    }

    // Keyed on the error text. Calling `clearError` after the toast sets it back to null, so the
    // same message raised again changes the key from null and is shown again.
    LaunchedEffect(uiState.error) {
        val error = uiState.error
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
            viewModel.clearError()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = profileHeaderGreen,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary
                ),
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
            )
        }
    ) { paddingValues ->
        val user = uiState.user
        // The full-screen spinner appears only while the first load has no user yet. Later reloads
        // keep the form on screen.
        when {
            uiState.isLoading && uiState.user == null -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(paddingValues)
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = brandRed)
                }
            }
            else -> {
                // The caller's `modifier` goes here, below the top-bar padding, and the whole form
                // scrolls vertically.
                Column(
                    modifier = modifier
                        .padding(paddingValues)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Profile header with cover and avatar
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(160.dp + (EditAvatarSize / 2))
                    ) {
                        // Cover image
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(160.dp)
                                .align(Alignment.TopCenter)
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                        ) {
                            // The signed cover URL is preferred over the raw cover value. When
                            // both are null or blank, only the `surfaceVariant` background shows.
                            val coverUrl = user?.coverSigned ?: user?.cover
                            if (!coverUrl.isNullOrBlank()) {
                                AsyncImage(
                                    model = coverUrl,
                                    contentDescription = "封面",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                        // 封面工具按钮：修改封面
                        Row(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(12.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // While a cover upload runs, the button is replaced by a spinner, so
                            // this screen cannot start a second cover change.
                            if (uiState.isUploadingCover) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    color = brandRed
                                )
                            } else {
                                // Opens the cover sheet on its source page. From there the user
                                // chooses between the album and the preset covers.
                                OutlinedButton(
                                    onClick = { coverPickerPage = CoverPickerPage.Source },
                                    border = androidx.compose.foundation.BorderStroke(0.dp, Color.Transparent),
                                    colors = ButtonDefaults.outlinedButtonColors(
                                        containerColor = Color.Black.copy(alpha = 0.4f),
                                        contentColor = Color.White
                                    )
                                ) {
                                    Text("修改封面")
                                }
                            }
                        }
                        // Avatar
                        Box(
                            modifier = Modifier
                                .size(EditAvatarSize)
                                .align(Alignment.BottomCenter)
                                .border(
                                    EditAvatarBorderWidth,
                                    Color.White,
                                    CircleShape
                                )
                                .padding(EditAvatarBorderWidth)
                                .clip(CircleShape)
                                .clickable(enabled = !uiState.isUploadingAvatar) {
                                    // The type must be set before the launch, because the pick
                                    // callback reads it and returns early when it is null. The
                                    // click is disabled while an avatar upload runs.
                                    pendingUploadType = "avatar"
                                    pickLauncher.launch(
                                        androidx.activity.result.PickVisualMediaRequest(
                                            ActivityResultContracts.PickVisualMedia.ImageOnly
                                        )
                                    )
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The signed avatar URL is preferred, then the raw avatar, and an
                            // empty string when the user or both fields are missing. Blank falls
                            // through to a plain placeholder circle.
                            val avatarKey = user?.avatarSigned ?: user?.avatar ?: ""
                            if (avatarKey.isNotBlank()) {
                                // Receives the raw `avatar` field as the key and the resolved URL
                                // separately. Its size is the inner diameter left by the ring, and
                                // its content description is the nickname, or the name when the
                                // nickname is null.
                                CachedAvatarImage(
                                    avatarKey = user?.avatar,
                                    avatarUrl = avatarKey,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(CircleShape),
                                    size = EditAvatarSize - (EditAvatarBorderWidth * 2),
                                    contentDescription = user?.let { it.nickname ?: it.name }
                                )
                            } else {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(MaterialTheme.colorScheme.surfaceVariant)
                                )
                            }
                            // While uploading, a dark overlay with a spinner covers the image.
                            // Otherwise a camera icon and caption are drawn over the avatar as a
                            // change-photo hint.
                            if (uiState.isUploadingAvatar) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color.Black.copy(alpha = 0.4f)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(32.dp),
                                        color = Color.White
                                    )
                                }
                            } else {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .padding(4.dp)
                                ) {
                                    Icon(
                                        Icons.Default.CameraAlt,
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp),
                                        tint = Color.White
                                    )
                                    Text(
                                        text = "更换头像",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = Color.White
                                    )
                                }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    Column(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Shows the nickname when it is not blank, else the account name. When
                        // both are missing or the result is empty, the "未设置" placeholder is shown,
                        // which `ProfileEditRow` greys out by matching that exact text.
                        ProfileEditRow(
                            label = "昵称",
                            value = (user?.nickname?.takeIf { it.isNotBlank() } ?: user?.name ?: "").ifEmpty { "未设置" },
                            onClick = { showNicknameDialog = true }
                        )
                        // A null or blank bio shows the hint text. `ProfileEditRow` also
                        // recognises that exact string as a placeholder.
                        ProfileEditRow(
                            label = "简介",
                            value = (user?.bio?.takeIf { it.isNotBlank() } ?: "").ifEmpty { "个性描述或介绍喜好" },
                            onClick = { showBioDialog = true }
                        )
                        // `ProfileEditGender.toDisplay` maps the stored gender value, which may be
                        // null, to the row text.
                        ProfileEditRow(
                            label = "性别",
                            value = ProfileEditGender.toDisplay(user?.gender),
                            onClick = { showGenderDialog = true }
                        )
                        ProfileEditRow(
                            label = "生日",
                            value = (user?.birthday?.takeIf { it.isNotBlank() } ?: "").ifEmpty { "未设置" },
                            onClick = { showBirthdayDialog = true }
                        )
                        // The id row shows an empty value until the user loads. Tapping it copies
                        // the id and shows a toast, and does nothing when the user is null.
                        ProfileEditRow(
                            label = "星视界号",
                            value = user?.id?.toString() ?: "",
                            onClick = {
                                user?.let {
                                    copyToClipboard(context, it.id.toString())
                                    Toast.makeText(context, "星视界号已复制", Toast.LENGTH_SHORT).show()
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    // The sheet is composed whenever a page is set. Album and preset choices clear the page first
    // so the sheet closes before the picker opens or the preset is applied.
    coverPickerPage?.let { page ->
        ProfileCoverSheet(
            page = page,
            onDismiss = { coverPickerPage = null },
            onPresetSheet = { coverPickerPage = CoverPickerPage.Presets },
            onPickFromAlbum = {
                coverPickerPage = null
                pendingUploadType = "cover"
                pickLauncher.launch(
                    androidx.activity.result.PickVisualMediaRequest(
                        ActivityResultContracts.PickVisualMedia.ImageOnly
                    )
                )
            },
            onBackToSource = { coverPickerPage = CoverPickerPage.Source },
            onSelectPreset = { url ->
                coverPickerPage = null
                viewModel.applyPresetCover(url)
            }
        )
    }

    // Nickname dialog
    if (showNicknameDialog) {
        // The starting text uses the same nickname-then-name fallback as the row, without the
        // placeholder. Confirming blank text keeps the dialog open and sends nothing.
        EditNicknameDialog(
            currentValue = uiState.user?.nickname?.takeIf { it.isNotBlank() } ?: uiState.user?.name ?: "",
            isSaving = uiState.isSaving,
            onDismiss = { showNicknameDialog = false },
            onConfirm = {
                if (it.isNotBlank()) {
                    // The dialog closes right after the call, without waiting for the save, so
                    // `isSaving` is only visible if the save state is set before recomposition.
                    viewModel.updateNickname(it)
                    showNicknameDialog = false
                }
            }
        )
    }

    // Bio dialog
    if (showBioDialog) {
        // Confirming an empty bio sends null. Text made only of spaces is not empty, so it is sent
        // as typed. The dialog closes immediately after the call.
        EditBioDialog(
            currentValue = uiState.user?.bio ?: "",
            isSaving = uiState.isSaving,
            onDismiss = { showBioDialog = false },
            onConfirm = { viewModel.updateBio(it.ifEmpty { null }); showBioDialog = false }
        )
    }

    // Gender dialog
    if (showGenderDialog) {
        // A missing gender is passed as "unknown". `EditGenderDialog` compares each option's
        // mapped value against this string to highlight the current choice.
        EditGenderDialog(
            currentValue = uiState.user?.gender ?: "unknown",
            isSaving = uiState.isSaving,
            onDismiss = { showGenderDialog = false },
            onConfirm = { viewModel.updateGender(it); showGenderDialog = false }
        )
    }

    // Birthday dialog
    if (showBirthdayDialog) {
        // The birthday is sent as typed, with no date parsing here, and an empty entry is sent as
        // null.
        EditBirthdayDialog(
            currentValue = uiState.user?.birthday ?: "",
            isSaving = uiState.isSaving,
            onDismiss = { showBirthdayDialog = false },
            onConfirm = { viewModel.updateBirthday(it.ifEmpty { null }); showBirthdayDialog = false }
        )
    }
}

/**
 * One tappable label/value line followed by an inset divider. The value is greyed out when it
 * equals one of the two placeholder strings used by `ProfileEditScreen`, so those strings must
 * stay identical in both places.
 */
@Composable
private fun ProfileEditRow(
    label: String,
    value: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            color = textSecondary
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = value,
                style = MaterialTheme.typography.bodyLarge,
                color = if (value != "未设置" && value != "个性描述或介绍喜好") {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    textSecondary
                }
            )
            Spacer(modifier = Modifier.width(4.dp))
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = textSecondary
            )
        }
    }
    // The divider is inset by the same 20dp as the row's horizontal padding, so it lines up with
    // the label and chevron.
    HorizontalDivider(modifier = Modifier.padding(horizontal = 20.dp))
}

/**
 * Dialog with one single-line field. `remember(currentValue)` resets the typed text whenever the
 * stored value changes, for example after a save updates the user. While saving, the confirm
 * button becomes a spinner and both the field and cancel are disabled.
 */
@Composable
private fun EditNicknameDialog(
    currentValue: String,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Local edit buffer. It is seeded from `currentValue` and only reaches the view model through
    // `onConfirm`.
    var text by remember(currentValue) { mutableStateOf(currentValue) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (isSaving) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandRed)
            } else {
                TextButton(onClick = { onConfirm(text) }) { Text("确定") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSaving) { Text("取消") }
        },
        title = { Text("修改昵称") },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSaving,
                label = { Text("昵称") },
                singleLine = true
            )
        }
    )
}

/**
 * Same structure as the nickname dialog, but the field wraps and shows at most three lines. It
 * does no blank check of its own; the caller turns empty text into null.
 */
@Composable
private fun EditBioDialog(
    currentValue: String,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    var text by remember(currentValue) { mutableStateOf(currentValue) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (isSaving) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandRed)
            } else {
                TextButton(onClick = { onConfirm(text) }) { Text("确定") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSaving) { Text("取消") }
        },
        title = { Text("修改简介") },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSaving,
                label = { Text("简介") },
                singleLine = false,
                maxLines = 3
            )
        }
    )
}

/**
 * Has no confirm button: tapping an option confirms it at once, and taps are ignored while a save
 * is running. The current value is highlighted in `brandRed`.
 */
@Composable
private fun EditGenderDialog(
    currentValue: String,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSaving) { Text("取消") }
        },
        title = { Text("选择性别") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each display option is mapped back to its stored value through
                // `ProfileEditGender.fromDisplay`. That value is both what gets sent and what is
                // compared with `currentValue`.
                ProfileEditGender.options.forEach { option ->
                    val value = ProfileEditGender.fromDisplay(option)
                    TextButton(
                        onClick = { if (!isSaving) onConfirm(value) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(
                            text = option,
                            color = if (value == currentValue) brandRed else MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }
        }
    )
}

/**
 * Free-text birthday entry. The "YYYY-MM-DD" placeholder is only a hint, and the text is not
 * validated or parsed before `onConfirm`.
 */
@Composable
private fun EditBirthdayDialog(
    currentValue: String,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    var text by remember(currentValue) { mutableStateOf(currentValue) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (isSaving) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandRed)
            } else {
                TextButton(onClick = { onConfirm(text) }) { Text("确定") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSaving) { Text("取消") }
        },
        title = { Text("修改生日") },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSaving,
                label = { Text("生日") },
                placeholder = { Text("YYYY-MM-DD") },
                singleLine = true
            )
        }
    )
}

/**
 * Puts plain text on the system clipboard under the clip label "label".
 */
private fun copyToClipboard(context: Context, text: String) {
    // `as?` yields null when the service is missing or of another type. In that case the next line
    // does nothing and no exception is thrown.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText("label", text))
}

/*
 * Renders a profile QR card for the signed-in user and offers actions to save it to the gallery,
 * share the profile link, or open the scanner. The user comes from UserStore.userFlow. A keyed
 * LaunchedEffect loads the avatar through Coil, reusing the cached avatar while its url is
 * unchanged, and then builds the card bitmap on Dispatchers.Default with ProfileQrCardGenerator.
 * The result goes into qrCardBitmap, which the screen displays. Saving runs through a confirm
 * dialog. On API 28 and below it may take a detour through the storage-permission launcher, with
 * pendingSave carrying the bitmap across that request, before saveQrCard hands the bitmap to
 * ImageSaveUtil.
 */
package com.welbenex.vision.app.ui.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.share.UmengWeChatShare
import com.welbenex.vision.app.ui.postdetail.components.PostShareSheet
import com.welbenex.vision.app.util.ImageSaveUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Eight distinct ARGB presets that nextQrColor cycles through. The literals exceed Int.MAX_VALUE,
 * so Kotlin types them as Long, and toInt() keeps the packed 32-bit colour as a negative Int.
 */
private val QrColorPresets = listOf(
    0xFFDF2E24.toInt(),
    0xFF6B3FA0.toInt(),
    0xFF1A1A1A.toInt(),
    0xFF1565C0.toInt(),
    0xFF1B7A4E.toInt(),
    0xFFE65100.toInt(),
    0xFFC2185B.toInt(),
    0xFF00695C.toInt(),
)

@Composable
fun ProfileQrScreen(
    profileUserId: Int,
    onBack: () -> Unit,
    onOpenScan: () -> Unit,
) {
    val context = LocalContext.current
    val userState = UserStore.userFlow.collectAsState(initial = null)
    val coroutineScope = rememberCoroutineScope()
    // The user is non-null only when the stored user's id equals profileUserId. For any other id,
    // nothing is generated and the screen falls through to the failure text.
    val user = userState.value?.takeIf { it.id == profileUserId }
    // Raw density factor (for example 2.75 on a 440 dpi screen), passed to the generator so that
    // card dimensions can scale with the screen.
    val density = LocalDensity.current.density
    var qrCardBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var isGenerating by remember { mutableStateOf(false) }
    var showSaveConfirm by remember { mutableStateOf(false) }
    var showShareSheet by remember { mutableStateOf(false) }
    // Holds the bitmap while the permission dialog is open, because the launcher callback cannot
    // receive it as an argument.
    var pendingSave by remember { mutableStateOf<Bitmap?>(null) }
    var qrColor by remember { mutableStateOf(QrColorPresets.first()) }
    // Last loaded avatar, keyed by its url, reused while the url stays the same.
    var avatarCache by remember { mutableStateOf<Pair<String?, Bitmap?>?>(null) }

    // Reads pendingSave and then clears it first, so a later denial cannot replay an old bitmap. A
    // denial, or a result with no pending bitmap, only shows a toast.
    val requestWritePermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        val target = pendingSave
        pendingSave = null
        if (granted && target != null) {
            coroutineScope.launch {
                saveQrCard(context, target)
            }
        } else {
            Toast.makeText(context, "需要存储权限才能保存到相册", Toast.LENGTH_SHORT).show()
        }
    }

    // Re-runs when the user, either avatar url, or the colour changes. Compose cancels the
    // previous run on a key change, so a quick double colour tap keeps only the last result.
    LaunchedEffect(user?.id, user?.avatarSigned, user?.avatar, qrColor) {
        val current = user ?: return@LaunchedEffect
        // The spinner appears only for the first card. Later rebuilds, such as colour changes,
        // keep the old card on screen until the new one replaces it.
        if (qrCardBitmap == null) {
            isGenerating = true
        }
        // The signed url is preferred, and the plain avatar url is the fallback.
        val avatarUrl = current.avatarSigned ?: current.avatar
        // Cache hits compare urls, null included. A null result from a failed load is cached as
        // well, so the same url is not fetched again until it changes.
        val avatarBitmap = if (avatarCache?.first == avatarUrl) {
            avatarCache?.second
        } else {
            loadAvatarBitmap(context, avatarUrl).also {
                avatarCache = avatarUrl to it
            }
        }
        val shareUrl = UmengWeChatShare.getProfileShareUrl(current.id, userState.value?.id)
        // Fallback order is non-blank nickname, then non-blank name, then a fixed default label.
        val nickname = current.nickname?.takeIf { it.isNotBlank() }
            ?: current.name.takeIf { it.isNotBlank() }
            ?: "星视界用户"
        // Bitmap drawing runs off the main thread. A null result leaves isGenerating false and
        // qrCardBitmap null, which shows the failure text.
        qrCardBitmap = withContext(Dispatchers.Default) {
            buildQrCardBitmap(
                shareUrl = shareUrl,
                nickname = nickname,
                user = current,
                avatarBitmap = avatarBitmap,
                density = density,
                qrColor = qrColor,
            )
        }
        // Reached only after a build attempt. When the user is null the effect returns early and
        // this flag keeps its previous value.
        isGenerating = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // Three display states: spinner while the first card is being built, the card once
                // available, and otherwise the failure message.
                if (isGenerating) {
                    CircularProgressIndicator()
                } else if (qrCardBitmap != null) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Image(
                            bitmap = qrCardBitmap!!.asImageBitmap(),
                            contentDescription = "用户二维码",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 18.dp)
                                .clip(RoundedCornerShape(22.dp))
                        )
                        TextButton(
                            onClick = { qrColor = nextQrColor(qrColor) },
                            enabled = !isGenerating,
                        ) {
                            Text("更换配色")
                        }
                    }
                } else {
                    Text("二维码生成失败，请重试")
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                QrActionButton(
                    icon = Icons.Default.QrCodeScanner,
                    label = "扫一扫",
                    onClick = onOpenScan
                )
                QrActionButton(
                    icon = Icons.Default.Download,
                    label = "保存",
                    onClick = { showSaveConfirm = true }
                )
                QrActionButton(
                    icon = Icons.Default.Share,
                    label = "分享",
                    onClick = { showShareSheet = true }
                )
            }
        }
    }

    // The confirm button closes the dialog first. If no card exists yet it does nothing further.
    if (showSaveConfirm) {
        AlertDialog(
            onDismissRequest = { showSaveConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showSaveConfirm = false
                        val bmp = qrCardBitmap ?: return@TextButton
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                            ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // The save resumes in the launcher callback above once permission is
                            // granted.
                            pendingSave = bmp
                            requestWritePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            return@TextButton
                        }
                        coroutineScope.launch {
                            saveQrCard(context, bmp)
                        }
                    }
                ) { Text("保存") }
            },
            dismissButton = {
                TextButton(onClick = { showSaveConfirm = false }) { Text("取消") }
            },
            title = { Text("保存到相册") },
            text = { Text("是否将二维码保存到系统相册？保存后可在相册中查看。") }
        )
    }

    // The sheet needs a loaded user, because every share action builds links from its id.
    if (showShareSheet && user != null) {
        val current = user
        PostShareSheet(
            onDismiss = { showShareSheet = false },
            onShareWechat = {
                val activity = context as? Activity
                if (activity == null) {
                    Toast.makeText(context, "无法获取分享界面（Activity）", Toast.LENGTH_SHORT).show()
                } else {
                    UmengWeChatShare.shareProfileToWeChat(
                        activity = activity,
                        user = current,
                        currentUserId = userState.value?.id,
                    )
                }
            },
            onShareMoments = {
                val activity = context as? Activity
                if (activity == null) {
                    Toast.makeText(context, "无法获取分享界面（Activity）", Toast.LENGTH_SHORT).show()
                } else {
                    UmengWeChatShare.shareProfileToWeChatMoments(
                        activity = activity,
                        user = current,
                        currentUserId = userState.value?.id,
                    )
                }
            },
            onCopyLink = {
                UmengWeChatShare.copyProfileShareLink(
                    context = context,
                    profileUserId = current.id,
                    currentUserId = userState.value?.id,
                )
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
            }
        )
    }
}

/**
 * Circular 56dp icon button with its label underneath. The label also serves as the icon's content
 * description for accessibility.
 */
@Composable
internal fun QrActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .size(56.dp)
                .background(MaterialTheme.colorScheme.surface, CircleShape)
        ) {
            Icon(imageVector = icon, contentDescription = label, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Excludes the current colour before picking at random, so each tap yields one of the other seven
 * presets. A colour outside the list can return any of the eight.
 */
private fun nextQrColor(current: Int): Int {
    return QrColorPresets.filterNot { it == current }.random()
}

/**
 * Called from rememberCoroutineScope, which runs on the main dispatcher, so the toasts are posted
 * from the UI thread. A failure with a blank or missing message falls back to a generic retry
 * hint.
 */
internal suspend fun saveQrCard(context: Context, bitmap: Bitmap) {
    val result = ImageSaveUtil.saveBitmapToGallery(context, bitmap)
    result.onSuccess {
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show()
    }
    result.onFailure { e ->
        val msg = e.message?.takeIf { it.isNotBlank() } ?: "请稍后重试"
        Toast.makeText(context, "保存失败：$msg", Toast.LENGTH_SHORT).show()
    }
}

private suspend fun loadAvatarBitmap(context: Context, avatarUrl: String?): Bitmap? {
    // Null or blank urls skip the network and return null, and the card is then built without an
    // avatar.
    if (avatarUrl.isNullOrBlank()) return null
    return withContext(Dispatchers.IO) {
        val request = ImageRequest.Builder(context)
            .data(avatarUrl)
            .allowHardware(false)
            .build()
        val result = Coil.imageLoader(context).execute(request)
        (result as? SuccessResult)?.drawable?.toBitmap()?.let {
            Bitmap.createScaledBitmap(it, 240, 240, true)
        }
    }
}

/**
 * 生成二维码名片图片（见 [ProfileQrCardGenerator]）；生成失败时返回 null，页面显示失败提示。
 */
private suspend fun buildQrCardBitmap(
    shareUrl: String,
    nickname: String,
    user: User,
    avatarBitmap: Bitmap?,
    density: Float,
    qrColor: Int,
): Bitmap? = runCatching {
    // Calls the generator's invoke operator. runCatching turns any exception thrown while drawing
    // into a null result.
    ProfileQrCardGenerator(shareUrl, nickname, user, avatarBitmap, density, qrColor)()
}.getOrNull()

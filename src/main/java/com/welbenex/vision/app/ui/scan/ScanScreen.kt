/*
 * Runs the scan flow. A button asks for camera permission, a granted permission launches a preview
 * capture, and the returned bitmap is decoded for a QR code and sorted into a ScanContent. Each
 * kind of content leads to a different exit: a profile callback, a URL callback, or a dialog that
 * can copy the text. The only state the screen holds is textResult, which opens that dialog and is
 * cleared by every action in it.
 */
package com.welbenex.vision.app.ui.scan

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 扫一扫：用相机拍一张照片，用 zxing 识别其中的二维码。
 * 用户主页二维码 → 打开该用户主页（带邀请人 mid）；网页链接 → 打开网页；其他文本 → 弹窗显示。
 * 两个路由入口对主页结果的回调命名不同（onScanned / onOpenProfile），这里都接受。
 */
@Composable
fun ScanScreen(
    onBack: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onScanned: (userId: String, inviterMid: String) -> Unit = { _, _ -> },
    onOpenProfile: (userId: String, inviterMid: String?) -> Unit = { userId, mid -> onScanned(userId, mid.orEmpty()) },
) {
    val context = LocalContext.current
    // Non-null while the plain-text result dialog is open; every dialog action sets it back to
    // null.
    var textResult by remember { mutableStateOf<String?>(null) }

    // TakePicturePreview returns a Bitmap directly instead of writing a file. It is declared
    // before requestCamera because that callback launches it.
    val takePicture = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicturePreview()
    ) { picture ->
        // 取消拍照时没有图片，停留在本页
        if (picture == null) return@rememberLauncherForActivityResult
        // The null branch covers a picture in which decodeQrCode found nothing, because in that
        // case resolveScanContent is never called.
        when (val content = decodeQrCode(picture)?.let(::resolveScanContent)) {
            is ScanContent.UserProfile -> onOpenProfile(content.userId, content.mid)
            is ScanContent.Url -> onOpenUrl(content.url)
            is ScanContent.Text -> textResult = content.text
            null -> Toast.makeText(context, "未识别到二维码，请重新拍摄", Toast.LENGTH_SHORT).show()
        }
    }
    // Permission is requested on every tap. If it is already granted, the callback still receives
    // true and capture starts without a prompt.
    val requestCamera = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // The preview contract takes no input, so null is passed.
            takePicture.launch(null)
        } else {
            Toast.makeText(context, "需要相机权限才能扫码", Toast.LENGTH_SHORT).show()
        }
    }

    // Zero window insets stop the top bar from adding status-bar padding of its own.
    Scaffold(
        topBar = {
            TopAppBar(
                title = ScanScreenSlots.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ScanScreenSlots.backIcon)
                },
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Icon(
                imageVector = Icons.Default.QrCodeScanner,
                contentDescription = null,
                tint = textSecondary,
                modifier = Modifier.size(96.dp)
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = "对准二维码拍照，即可识别用户主页或网页链接",
                color = textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(24.dp))
            // A tap always starts at the permission request, never at the camera directly.
            Button(
                onClick = { requestCamera.launch(Manifest.permission.CAMERA) },
                colors = ButtonDefaults.buttonColors(containerColor = brandRed),
                content = ScanScreenSlots.takePhotoText
            )
        }
    }

    // Shown only while textResult holds the decoded text; dismissing, copying and closing all
    // clear it.
    textResult?.let { text ->
        AlertDialog(
            onDismissRequest = { textResult = null },
            title = ScanScreenSlots.resultDialogTitle,
            text = { Text("二维码内容不是链接：\n$text") },
            confirmButton = {
                TextButton(
                    onClick = {
                        copyText(context, text)
                        textResult = null
                    },
                    content = ScanScreenSlots.copyText
                )
            },
            dismissButton = {
                TextButton(onClick = { textResult = null }, content = ScanScreenSlots.closeText)
            }
        )
    }
}

/** 识别图片中的二维码，返回其文本；没有可识别的二维码时返回 null */
internal fun decodeQrCode(picture: Bitmap): String? {
    val width = picture.width
    val height = picture.height
    // Holds one Int per pixel, row by row, as getPixels writes them with a stride equal to the
    // width.
    val pixels = IntArray(width * height)
    picture.getPixels(pixels, 0, width, 0, 0, width, height)
    // RGBLuminanceSource reduces the ARGB pixels to luminance, and HybridBinarizer turns that into
    // the black and white bits that zxing decodes.
    val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
    // zxing reports that nothing was found by throwing, so runCatching turns any decode failure
    // into null.
    return runCatching {
        // TRY_HARDER trades speed for accuracy on this single still picture. Without a format
        // hint, MultiFormatReader tries every format it supports, not just QR.
        MultiFormatReader().decode(bitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text
    }.getOrNull()
}

/**
 * Puts the text on the system clipboard as plain text labelled scan_result, then confirms with a
 * toast.
 */
private fun copyText(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("scan_result", text))
    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
}

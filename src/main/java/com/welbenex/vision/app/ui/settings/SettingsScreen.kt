/*
 * Shows the settings screen: it collects the ViewModel's UI state and, on each one-shot success
 * flag, consumes the flag and may hand control to navigation. The layout is a Scaffold with a top
 * bar and a snackbar host, and the body is delegated to SettingsScreenContent together with two
 * dialog-visibility states. Also here are a byte-size formatter, the launcher-icon composable
 * Logo, and a preview that shows placeholder text only.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.welbenex.vision.app.R
import com.welbenex.vision.app.ui.theme.Cream3
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import java.util.Locale

/**
 * 设置主屏：TopAppBar、Snackbar 与设置内容（[SettingsScreenContent]）。
 * 退出或注销后通过 [onAuthRequired] 交给导航：true 表示已切到账号簿中的另一账号，false 表示需要重新登录。
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onBack: () -> Unit,
    onAuthRequired: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Collected state drives the one-shot success effects and the content below.
    val uiState = viewModel.uiState.collectAsState()
    // Reading through this delegate returns uiState.value each time, so code inside the effects
    // sees the latest state when it runs. The State object itself is passed down to the content.
    val ui by uiState
    val snackbarHost = remember { SnackbarHostState() }
    // The dialog flags are remembered MutableStates owned by this screen, so they survive
    // recomposition. They are passed down so the content can open and close the dialogs.
    val showClearCacheDialog = remember { mutableStateOf(false) }
    val showDeactivateDialog = remember { mutableStateOf(false) }

    // The effect is keyed on the flag, so it restarts whenever the flag changes and acts only when
    // the flag is true. The flag is consumed before the callback, so the ViewModel hears of it
    // before navigation takes over.
    LaunchedEffect(ui.logoutSuccess) {
        if (ui.logoutSuccess) {
            viewModel.consumeLogoutSuccess()
            // Logout always reports false, whatever the state says.
            onAuthRequired(false)
        }
    }

    LaunchedEffect(ui.deactivateSuccess) {
        if (ui.deactivateSuccess) {
            viewModel.consumeDeactivateSuccess()
            // Unlike logout, the argument comes from the state's deactivated field, read when the
            // effect runs.
            onAuthRequired(ui.deactivated)
        }
    }

    // A cache-clear success only consumes the flag here. This screen neither navigates nor shows a
    // snackbar for it.
    LaunchedEffect(ui.clearCacheSuccess) {
        if (ui.clearCacheSuccess) {
            viewModel.consumeClearCacheSuccess()
        }
    }

    // 进入设置屏时读取一次视频缓存占用
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the screen enters composition, not on every
        // recomposition.
        viewModel.loadVideoCacheSize()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "设置",
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                },
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHost,
                modifier = Modifier.padding(horizontal = 16.dp),
                snackbar = { data ->
                    Snackbar(
                        modifier = Modifier.padding(4.dp),
                        containerColor = MaterialTheme.colorScheme.inverseSurface,
                        contentColor = MaterialTheme.colorScheme.inverseOnSurface
                    ) { Text(data.visuals.message) }
                }
            )
        }
    ) { innerPadding ->
        SettingsScreenContent(
            modifier = modifier,
            viewModel = viewModel,
            uiState = uiState,
            showClearCacheDialog = showClearCacheDialog,
            showDeactivateDialog = showDeactivateDialog,
            innerPadding = innerPadding,
        )
    }
}

/**
 * The value is divided by 1024 until it drops below 1024 or reaches GB, the last unit. For
 * example, 1536 becomes 1.5 with i=1 and gives "1.50 KB", and 500 gives "500 B". Larger sizes stay
 * in GB, so 5 × 1024⁴ bytes gives "5120.00 GB". The decimal separator follows the default locale.
 */
internal fun formatBytes(bytes: Long): String {
    // Zero and negative inputs both return "0 B".
    if (bytes <= 0L) return "0 B"
    val units = arrayOf("B", "KB", "MB", "GB")
    var i = 0
    var value = bytes.toDouble()
    while (value >= 1024.0 && i < units.lastIndex) {
        value /= 1024.0
        i++
    }
    // When i is 0, no division took place, so the whole byte count is printed without decimals.
    return if (i == 0) "${value.toLong()} ${units[i]}"
    else String.format(Locale.getDefault(), "%.2f %s", value, units[i])
}

@Composable
internal fun Logo(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // The launcher mipmap is converted to a bitmap on every recomposition because nothing is
    // remembered. If getDrawable returns null, the composable draws nothing.
    val bmp = ctx.getDrawable(R.mipmap.ic_launcher)?.toBitmap()?.asImageBitmap()
    bmp?.let { bitmap ->
        Image(
            bitmap = bitmap,
            contentDescription = "应用图标",
            contentScale = ContentScale.Fit,
            modifier = modifier
                .size(80.dp)
                .clip(RoundedCornerShape(16.dp))
        )
    }
}

/**
 * This preview never builds SettingsScreen, because the screen needs a real SettingsViewModel. It
 * renders centred text in the app theme instead.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F8)
@Composable
private fun SettingsScreenPreview() {
    StarVisionTheme {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "SettingsScreen requires a ViewModel — preview a FormField instead",
                modifier = Modifier.align(Alignment.Center),
                style = MaterialTheme.typography.bodyLarge,
                color = Cream3
            )
        }
    }
}

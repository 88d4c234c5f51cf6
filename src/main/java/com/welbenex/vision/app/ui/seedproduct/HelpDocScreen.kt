/*
 * Shows a help PDF driven by the view model's uiState: a spinner while loading, an error text with
 * a retry button that calls reload(), and otherwise the PDF pages in a vertical RecyclerView
 * hosted inside Compose. While the screen is in composition, the activity follows the sensor for
 * orientation, and the orientation it had before is restored on exit. The PDF view keeps one
 * HelpDocPdfPageAdapter per file path and closes each adapter when the path changes or the view
 * leaves composition.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welbenex.vision.app.R
import com.welbenex.vision.app.ui.theme.brandRed
import java.io.File

@Composable
fun HelpDocScreen(
    viewModel: HelpDocViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each emission of uiState recomposes this function, so the branch chosen below always follows
    // the latest state.
    val state = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // When the context is not an Activity, activity is null and all the orientation handling below
    // is skipped.
    val activity = context as? Activity

    // 进入帮助页时让屏幕跟随传感器方向旋转，离开时还原进入前的方向。
    DisposableEffect(Unit) {
        // The Unit key runs this effect only on first composition, so the orientation is captured
        // once, before this screen overrides it. UNSPECIFIED is only a fallback for when no
        // activity exists, and then onDispose does nothing.
        val previous = activity?.requestedOrientation ?: android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.let {
            it.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        onDispose {
            activity?.requestedOrientation = previous
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.home_item_help_doc)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // Branch order sets priority: loading beats error, and error beats pdfFile. A state
            // with loading true and an old file still shows only the spinner.
            when {
                state.value.loading -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = brandRed,
                    )
                }
                state.value.error != null -> Box(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // state.value is read again here, so the compiler cannot carry over the
                        // non-null check from the branch condition. The fallback text satisfies
                        // the type.
                        Text(
                            text = state.value.error ?: "加载失败",
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // The screen changes only through the new state that reload() emits.
                        Button(
                            onClick = { viewModel.reload() },
                            colors = ButtonDefaults.buttonColors(containerColor = brandRed),
                        ) {
                            Text("重试", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                else -> {
                    // When nothing is loading, there is no error and no file, this returns out of
                    // the Box and the area stays blank.
                    val file = state.value.pdfFile ?: return@Box
                    HelpDocPdfRecyclerView(
                        pdfFile = file,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
    }
}

/**
 * 把 PDF 页面 adapter 包进一个 RecyclerView，用 AndroidView 桥接到 Compose。
 * adapter 的 close() 在 onDispose 时被调。
 */
@Composable
private fun HelpDocPdfRecyclerView(
    pdfFile: File,
    modifier: Modifier = Modifier,
) {
    // 每次文件路径变化创建新 adapter；onDispose 关闭上一份。
    val adapter = remember(pdfFile.absolutePath) { HelpDocPdfPageAdapter(pdfFile) }
    // Keyed on the adapter instance: a new adapter disposes the old effect, which closes the
    // previous adapter. Leaving composition closes the current one.
    DisposableEffect(adapter) {
        onDispose {
            adapter.close()
        }
    }
    // factory builds the RecyclerView once, and update runs on each recomposition. The identity
    // check in update swaps the adapter only after remember has made a new one, which avoids
    // resetting and rebinding an adapter that has not changed.
    AndroidView(
        factory = { ctx ->
            RecyclerView(ctx).apply {
                layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
                setHasFixedSize(false)
                this.adapter = adapter
                // 0xFFFFFFFF is opaque white in ARGB. toInt() is needed because the literal is a
                // Long.
                setBackgroundColor(0xFFFFFFFF.toInt())
            }
        },
        modifier = modifier.fillMaxWidth(),
        update = { rv ->
            // adapter 一旦重建（文件变化），更新 recycler 绑定。
            if (rv.adapter !== adapter) rv.adapter = adapter
        },
    )
}

/*
 * Lays out the profile QR screen as a weighted preview area above a bottom row of scan, save and
 * share actions. The preview shows a spinner, the generated card bitmap or a failure message. All
 * state lives in MutableState objects owned by the caller. This composable reads isGenerating and
 * qrCardBitmap and only writes showSaveConfirm and showShareSheet, so the caller decides what
 * those flags trigger. The scan action goes straight to the onOpenScan callback.
 */
package com.welbenex.vision.app.ui.profile

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

private class ProfileQrScreenContent(
    private val isGenerating: MutableState<Boolean>,
    private val qrCardBitmap: MutableState<Bitmap?>,
    private val onOpenScan: () -> Unit,
    private val showSaveConfirm: MutableState<Boolean>,
    private val showShareSheet: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f) gives the preview all the height the action row leaves free, which keeps
            // the buttons pinned at the bottom of the Column.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The order of the branches matters. isGenerating is checked first, so a bitmap
                // from an earlier run stays hidden while a new card is being generated. A null
                // bitmap after generation has finished is treated as a failure.
                when {
                    isGenerating.value -> CircularProgressIndicator()
                    qrCardBitmap.value != null -> {
                        // The !! relies on the non-null check in this branch's condition.
                        Image(
                            qrCardBitmap.value!!.asImageBitmap(),
                            contentDescription = "用户二维码",
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp)
                        )
                    }
                    else -> Text("二维码生成失败，请重试")
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Scan invokes onOpenScan directly, while save and share below only set their
                // flags to true and leave the actual work to whoever observes that state.
                QrActionButton(icon = Icons.Default.QrCodeScanner, label = "扫一扫", onOpenScan)
                QrActionButton(icon = Icons.Default.Download, label = "保存") {
                    showSaveConfirm.value = true
                }
                QrActionButton(icon = Icons.Default.Share, label = "分享") {
                    showShareSheet.value = true
                }
            }
        }
    }
}

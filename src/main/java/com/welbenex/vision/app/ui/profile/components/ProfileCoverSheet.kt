/*
 * Shows the cover-change bottom sheet in two pages, choosing which page to draw from the
 * CoverPickerPage the caller passes. The sheet holds no page state of its own: every tap only
 * calls back, and the caller switches pages, applies the choice and decides when to close. Both
 * pages share the same sheet shape, and the source page's rows come from SheetRow.
 */
package com.welbenex.vision.app.ui.profile.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welbenex.vision.app.ui.profile.ProfileCoverPresets

/**
 * 修改封面面板：[CoverPickerPage.Source] 选择来源（相册 / 推荐封面），
 * [CoverPickerPage.Presets] 展示推荐封面，点选即应用。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileCoverSheet(
    page: CoverPickerPage,
    onDismiss: () -> Unit,
    onPresetSheet: () -> Unit,
    onPickFromAlbum: () -> Unit,
    onBackToSource: () -> Unit,
    onSelectPreset: (String) -> Unit
) {
    // skipPartiallyExpanded opens the sheet fully with no half-height stop. A swipe down or a
    // scrim tap calls onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        when (page) {
            // Cancel reuses onDismiss, so it behaves exactly like dismissing the sheet.
            CoverPickerPage.Source -> Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                SheetRow("从相册选择", onPickFromAlbum)
                HorizontalDivider()
                SheetRow("选择推荐封面", onPresetSheet)
                HorizontalDivider()
                SheetRow("取消", onDismiss)
                Spacer(Modifier.height(8.dp))
            }
            CoverPickerPage.Presets -> Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Going back only calls onBackToSource; the sheet stays open and redraws when
                    // the caller passes Source.
                    IconButton(onClick = onBackToSource) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                    Text("推荐封面", style = MaterialTheme.typography.titleMedium)
                }
                // Two equal columns, with each preset cropped to a 5:4 box and rounded before the
                // click area is applied.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(bottom = 16.dp)
                ) {
                    // A tap passes the preset URL string to onSelectPreset. The sheet does not
                    // close itself, so the caller must dismiss it if needed.
                    items(ProfileCoverPresets.urls) { url ->
                        AsyncImage(
                            model = url,
                            contentDescription = "推荐封面",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(5f / 4f)
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { onSelectPreset(url) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * clickable comes before padding in the chain, so the 14 dp vertical padding is part of the
 * full-width tap area.
 */
@Composable
private fun SheetRow(label: String, onClick: () -> Unit) {
    Text(
        text = label,
        style = MaterialTheme.typography.bodyLarge,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp)
    )
}

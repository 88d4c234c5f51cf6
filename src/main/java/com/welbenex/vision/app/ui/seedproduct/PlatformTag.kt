/*
 * Draws a small pill-shaped label that names a platform source, with text, fill and outline
 * colours taken from platformStyle for the given source, which may be null.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * PlatformTag（可复用）：按 platformSource 渲染渠道来源胶囊小标签。
 *
 * 样式/文案来自 [platformStyle]。
 */
@Composable
fun PlatformTag(platformSource: Int?, modifier: Modifier = Modifier) {
    val style = platformStyle(platformSource)
    // Clipping comes before background so the fill follows the 4dp corners, and padding comes last
    // so it sits inside the border, while a single line with an ellipsis keeps long names from
    // wrapping.
    Text(
        text = style.name,
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(style.background)
            .border(0.5.dp, style.border, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = style.text,
        fontSize = 10.sp,
        style = MaterialTheme.typography.labelSmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

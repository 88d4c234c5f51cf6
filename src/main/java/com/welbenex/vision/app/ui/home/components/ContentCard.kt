/*
 * Renders one post as a clickable grid card: a 3:4 cover image with overlay badges, then an
 * optional title and an author-and-likes row. The single composable takes its sizing from
 * showMeta, using larger corners, paddings and icon sizes when the metadata section is shown and
 * compact ones otherwise. The status label is worked out once before layout, and only when
 * showStatusTag is set. Counts that arrive as null are shown as 0. The JvmName annotation names
 * the generated Java class that holds these top-level functions.
 */
@file:JvmName("ContentCardComposables")

package com.welbenex.vision.app.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.common.buildAvatarImageRequest
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * Holds no state of its own, so every visual choice comes from post and the flags. A tap anywhere
 * on the card, on the image or on the meta rows, calls onClick. The caller's modifier comes first
 * on the outer column, so its constraints apply before fillMaxWidth and the click handler.
 */
@Composable
fun ContentCard(
    post: Post,
    onClick: () -> Unit = {},
    showStatusTag: Boolean = false,
    showMeta: Boolean = true,
    showLikedCount: Boolean = false,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // With showMeta false the card is a dense thumbnail, so 4 dp corners and padding replace the
    // 12 dp and 8 dp used on the full card.
    val cornerRadius = if (showMeta) 12.dp else 4.dp
    val statusContentPadding = if (showMeta) 8.dp else 4.dp
    // Maps the status string to a badge label. "published" and any unlisted status give null, and
    // null means no status badge is drawn. When showStatusTag is false the status is not looked
    // at.
    val statusText = if (showStatusTag) {
        when (post.status) {
            "published" -> null
            "draft" -> "草稿"
            "pending" -> "待审核"
            "hidden" -> "已隐藏"
            "rejected" -> "已拒绝"
            else -> null
        }
    } else {
        null
    }
    // clickable comes after fillMaxWidth, so the touch area and ripple span the full card width.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
    ) {
        // aspectRatio fixes the height at 4/3 of the width; for example, a 150 dp wide card gets a
        // 200 dp image area, so the grid keeps its shape before images load.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(3f / 4f)
        ) {
            // The decoded size is capped at 360 by 480 px, matching the 3:4 box. Both caches are
            // keyed by coverImage, while the image data is requested from imageUrl. Crossfade is
            // off, so the image appears without a fade animation.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(post.imageUrl)
                    .size(360, 480)
                    .crossfade(false)
                    .memoryCacheKey(post.coverImage)
                    .diskCacheKey(post.coverImage)
                    .build(),
                contentDescription = post.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(cornerRadius)),
                contentScale = ContentScale.Crop
            )
            // The top-left badge column is skipped entirely when neither the pinned badge nor a
            // status badge applies.
            if (post.isPinned || statusText != null) {
                Column(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(statusContentPadding),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The pinned badge is placed first, so a pinned draft shows the pinned label
                    // above the status label, 4 dp apart.
                    if (post.isPinned) {
                        Text(
                            text = "置顶",
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(brandRed)
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    if (statusText != null) {
                        Text(
                            text = statusText,
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(brandRed)
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
            // Only a type of exactly "video" gets the top-right play icon, which is 28 dp on full
            // cards and 20 dp on compact ones.
            if (post.type == "video") {
                Icon(
                    imageVector = Icons.Default.PlayCircle,
                    contentDescription = "视频",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(statusContentPadding)
                        .size(if (showMeta) 28.dp else 20.dp),
                    tint = Color.White
                )
            }
            // The first padding offsets the pill from the corner. Clip and the half-transparent
            // black background then form the pill, and the inner padding spaces its content.
            // Reordering these modifiers moves or resizes the background.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(statusContentPadding)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color.Black.copy(alpha = 0.5f))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The bottom-left pill shows exactly one count: likes when showLikedCount is set,
                // otherwise views.
                if (showLikedCount) {
                    Icon(
                        imageVector = Icons.Default.Favorite,
                        contentDescription = "喜欢",
                        modifier = Modifier.size(14.dp),
                        tint = brandRed
                    )
                    // A null like count is shown as 0.
                    Text(
                        text = (post.likeCount ?: 0).toString(),
                        modifier = Modifier.padding(start = 4.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.Visibility,
                        contentDescription = "浏览量",
                        modifier = Modifier.size(14.dp),
                        tint = Color.White
                    )
                    // A null view count is likewise shown as 0.
                    Text(
                        text = (post.viewCount ?: 0).toString(),
                        modifier = Modifier.padding(start = 4.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
        if (showMeta) {
            // The title is left out when it is null or empty, so the author row moves up instead
            // of leaving a blank gap. Long titles are cut off at two lines.
            post.title?.takeIf { it.isNotEmpty() }?.let { title ->
                Text(
                    text = title,
                    modifier = Modifier.padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2
                )
            }
        }
        // This row shows likes whatever showLikedCount is, so with both flags set the like count
        // appears both on the image and here.
        if (showMeta) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The avatar request is built by the shared helper from the author's key, URL
                    // and 40. The image is clipped to a 20 dp circle and has no content
                    // description; the nickname beside it names the author.
                    AsyncImage(
                        model = buildAvatarImageRequest(context, post.author.avatarKey, post.author.avatarUrl, 40),
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                    )
                    Text(
                        text = post.author.nickname,
                        modifier = Modifier.padding(start = 6.dp),
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The heart is decorative, so it has no content description, and it uses the
                    // same tint as the secondary text next to it.
                    Icon(
                        Icons.Default.Favorite,
                        null,
                        Modifier.size(14.dp),
                        tint = textSecondary
                    )
                    Text(
                        text = (post.likeCount ?: 0).toString(),
                        modifier = Modifier.padding(start = 4.dp),
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

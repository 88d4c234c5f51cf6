/*
 * Builds Coil image requests for avatars and renders them at a fixed size. CachedAvatarImage
 * converts its Dp size to pixels using the current density. It passes that size, with the key and
 * URL, to buildAvatarImageRequest, so the decode size matches the size drawn on screen.
 */
package com.welbenex.vision.app.ui.common

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest

fun buildAvatarImageRequest(
    context: Context,
    avatarKey: String?,
    avatarUrl: String,
    sizePx: Int = 144,
): ImageRequest {
    // A null or blank key falls back to the URL, so key null with URL "u" caches under "u". Memory
    // and disk caches share this one key, so the same key with a changed URL can be served the
    // image already cached.
    val stableAvatarKey = avatarKey?.takeIf { it.isNotBlank() } ?: avatarUrl
    return ImageRequest.Builder(context)
        .data(avatarUrl.takeIf { it.isNotBlank() } ?: stableAvatarKey)
        .size(sizePx)
        .memoryCacheKey(stableAvatarKey)
        .diskCacheKey(stableAvatarKey)
        .crossfade(false)
        .build()
}

@Composable
fun CachedAvatarImage(
    avatarKey: String?,
    avatarUrl: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    AsyncImage(
        model = buildAvatarImageRequest(
            context = context,
            avatarKey = avatarKey,
            avatarUrl = avatarUrl,
            sizePx = with(density) { size.roundToPx() },
        ),
        contentDescription = contentDescription,
        modifier = modifier.size(size),
        contentScale = contentScale,
    )
}

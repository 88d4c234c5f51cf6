/*
 * Opens a full-screen image pager that grows out of a grid cell. One Animatable runs from 0 to 1
 * over 250 ms and drives a graphics layer that moves scale and position from the cell's root
 * bounds to the viewer's measured bounds, while fading in. Each page is an image with tap and
 * long-press detection. A tap and the back key both call onDismiss, and a page counter appears
 * only when there is more than one image.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * 全屏看图：从被点击的格子位置放大展开，左右滑动切换，单击或返回键关闭，长按回调图片地址（保存）
 */
@Composable
fun FullscreenImageViewer(
    images: List<String>,
    initialIndex: Int,
    cellBounds: Rect,
    onDismiss: () -> Unit,
    onImageLongPress: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty list composes nothing, which also keeps coerceIn below from getting an invalid
    // range, since lastIndex would be -1.
    if (images.isEmpty()) return
    // An out-of-range initialIndex is clamped, so index 7 with five images opens the last page.
    val pagerState = rememberPagerState(
        initialPage = initialIndex.coerceIn(0, images.lastIndex),
        pageCount = { images.size }
    )
    // 0 为格子大小，1 为全屏
    val progress = remember { Animatable(0f) }
    // Starts as Rect.Zero and is filled in by onGloballyPositioned after the first layout, so the
    // first frame skips the scale and offset branch.
    var viewerBounds by remember { mutableStateOf(Rect.Zero) }
    // Launched once when the viewer enters composition and runs to full size.
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(250)) }
    BackHandler(onBack = onDismiss)

    Box(
        modifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { viewerBounds = it.boundsInRoot() }
            .graphicsLayer {
                // 格子或容器尺寸未知时（Rect.Zero）直接全屏显示
                val p = progress.value
                if (cellBounds.width > 0f && viewerBounds.width > 0f) {
                    // The width ratio is used for both axes so the aspect ratio is kept. A 120 px
                    // cell in a 1080 px viewer starts at about 0.111, reaches about 0.556 at p =
                    // 0.5, and reaches 1 at p = 1.
                    val startScale = cellBounds.width / viewerBounds.width
                    scaleX = startScale + (1f - startScale) * p
                    scaleY = scaleX
                    // The offset shrinks linearly from the distance between the two centres down
                    // to zero, so the layer starts centred on the cell and ends centred in the
                    // viewer.
                    translationX = (cellBounds.center.x - viewerBounds.center.x) * (1f - p)
                    translationY = (cellBounds.center.y - viewerBounds.center.y) * (1f - p)
                }
                // Opacity rises from 0.3 to 1 whether or not the bounds are known.
                alpha = 0.3f + 0.7f * p
            }
            .background(Color.Black)
    ) {
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            AsyncImage(
                model = images[page],
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(images[page]) {
                        detectTapGestures(
                            onTap = { onDismiss() },
                            onLongPress = { onImageLongPress(images[page]) }
                        )
                    }
            )
        }
        // 多张图时显示页码，如 2/5
        if (images.size > 1) {
            // currentPage is zero-based, hence the +1: the second of five pages shows 2/5.
            Text(
                text = "${pagerState.currentPage + 1}/${images.size}",
                color = Color.White,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 48.dp)
            )
        }
    }
}

/*
 * Shows a list of image URLs as a swipeable pager of 3:4 pages, with a dot indicator laid over the
 * bottom edge. As each page is laid out, it records its bounds in root coordinates. A tap passes
 * the page index and those bounds to the click callback, and a long press passes only the index.
 * Both callbacks are read through updated-state holders, so the gesture detectors call the newest
 * lambdas without restarting. The dots follow the pager's current page.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welbenex.vision.app.ui.theme.brandRed

@Composable
fun ImageCarousel(
    images: List<String>,
    onImageClick: ((index: Int, bounds: Rect) -> Unit)? = null,
    onImageLongPress: ((index: Int) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // An empty list draws nothing, not even the outer container, so neither callback can ever
    // fire.
    if (images.isEmpty()) return

    // With three images the pager has pages 0, 1 and 2, and those same indices key the bounds map
    // and are passed to the callbacks.
    val pagerState = rememberPagerState(pageCount = { images.size })
    // Track each image's bounds (in root coordinates) so they can be
    // passed to onImageClick.
    val boundsById = remember { mutableStateMapOf<Int, Rect>() }
    // The pointer-input block below is keyed only on the image URL, so a new callback does not
    // restart it; reading through these holders makes each gesture call the latest lambda.
    val currentOnImageClick by rememberUpdatedState(onImageClick)
    val currentOnImageLongPress by rememberUpdatedState(onImageLongPress)

    Box(modifier = modifier) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
        ) { index ->
            val imageModifier = Modifier
                .fillMaxWidth()
                .aspectRatio(3f / 4f)
                .onGloballyPositioned { boundsById[index] = it.boundsInRoot() }
                .then(
                    (if (onImageClick != null || onImageLongPress != null) {
                        // The tap detector is attached only when at least one callback is non-null
                        // at composition time. Keying on the URL restarts the detector when a
                        // different image lands at this index.
                        Modifier.pointerInput(images[index]) {
                            // Because onLongPress is supplied, a press held past the long-press
                            // timeout fires only the long-press callback, never onTap. A tap that
                            // arrives before this page has been positioned sends Rect.Zero instead
                            // of real bounds.
                            detectTapGestures(
                                onLongPress = { currentOnImageLongPress?.invoke(index) },
                                onTap = {
                                    currentOnImageClick?.invoke(index, boundsById[index] ?: Rect.Zero)
                                },
                            )
                        }
                    } else {
                        Modifier
                    })
                )
            // The wrapper and the image share the 3:4 ratio, so the recorded bounds match the
            // cropped picture.
            Box(modifier = imageModifier) {
                AsyncImage(
                    model = images[index],
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(3f / 4f),
                    contentScale = ContentScale.Crop,
                )
            }
        }

        // A single image gets no indicator. With four images on page 2, the third dot is filled
        // and the other three show only an outline.
        if (images.size > 1) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(images.size) { index ->
                    val selected = pagerState.currentPage == index
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .then(
                                if (selected) {
                                    // App's brand accent.
                                    Modifier.background(brandRed)
                                } else {
                                    Modifier
                                        .background(Color.Transparent)
                                        .border(1.dp, Color.White.copy(alpha = 0.8f), CircleShape)
                                }
                            ),
                    )
                }
            }
        }
    }
}

/*
 * Draws one thumbnail cell of an image picker inside a lazy list: the image at the given index, a
 * cover badge on the first cell and a round remove button. Drag state lives outside the cell in
 * the shared draggedIndex and dragOffsetX holders, so every cell reads the same values and only
 * the cell whose index matches draggedIndex counts as dragging. Layer drawing goes to
 * DragLayerBlock and gesture handling to DragPointerHandler. The list itself changes only through
 * the onReorder and onRemoveClick callbacks the owner supplies.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.welbenex.vision.app.data.model.EditableImageItem

/**
 * Holds the callbacks and shared state for all cells. Only items is indexed to pick the cell's
 * image, while images only gates reordering and is handed to the pointer handler; thresholdPx is
 * passed through unchanged.
 */
class ImagePickerItemContent(
    private val items: List<EditableImageItem>,
    private val images: List<EditableImageItem>,
    private val thresholdPx: Float,
    private val onReorder: (Int, Int) -> Unit,
    private val draggedIndex: MutableState<Int?>,
    private val dragOffsetX: MutableFloatState,
    private val onRemoveClick: (EditableImageItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val image = items[index]
        val isDragging = draggedIndex.value == index
        val canReorder = images.size >= 2
        // Keyed on isDragging, so a new layer block is built only when this cell starts or stops
        // being the dragged one; the dragOffsetX holder itself is passed rather than its current
        // value.
        val graphicsBlock = remember(isDragging) {
            DragLayerBlock(
                isDragging = isDragging,
                dragOffsetX = dragOffsetX
            )
        }
        // Drag-to-reorder is only enabled when there is more than one image
        val pointerInputModifier = if (canReorder) {
            // Rebuilt when the index, threshold, callback or list changes, so the handler is not
            // left holding an old position or list.
            val pointerHandler = remember(index, thresholdPx, onReorder, images) {
                DragPointerHandler(
                    index = index,
                    draggedIndex = draggedIndex,
                    dragOffsetX = dragOffsetX,
                    thresholdPx = thresholdPx,
                    onReorder = onReorder,
                    images = images
                )
            }
            // The gesture coroutine restarts only when thresholdPx, index or images.size changes.
            Modifier.pointerInput(
                thresholdPx, index, images.size,
                block = pointerHandler
            )
        } else {
            Modifier
        }
        // Remote items load from their url and local ones from their uri; typed Any so one
        // AsyncImage call accepts either.
        val modelUrl: Any = when (image) {
            is EditableImageItem.Remote -> image.url
            is EditableImageItem.Local -> image.uri
        }
        // Remembered so the click lambda keeps the same identity across recompositions while the
        // image and the callback stay unchanged.
        val removeClick = remember(onRemoveClick, image) {
            { onRemoveClick(image) }
        }
        Box(
            modifier = Modifier
                .size(100.dp)
                .graphicsLayer(graphicsBlock)
                .then(pointerInputModifier),
            contentAlignment = Alignment.TopStart
        ) {
            // Crop fills the 100 dp square, and the 8 dp clip rounds its corners; the image has no
            // content description.
            AsyncImage(
                model = modelUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(size = 8.dp)),
                contentScale = ContentScale.Crop
            )
            // The first image is marked as the cover
            if (index == 0) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(all = 4.dp),
                    shape = RoundedCornerShape(size = 4.dp),
                    color = Color.Black.copy(alpha = 0.6f),
                    content = {
                        Text(
                            text = "封面",
                            color = Color.White
                        )
                    }
                )
            }
            // Remove button pinned to the top-end corner, opposite the cover badge; a click hands
            // this cell's image to onRemoveClick.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(all = 4.dp)
                    .size(24.dp)
                    .background(Color.Black.copy(alpha = 0.6f), CircleShape)
                    .clickable(onClick = removeClick),
                contentAlignment = Alignment.Center
            ) {
                // The description "删除" gives this icon-only button a label for accessibility
                // services.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "删除",
                    modifier = Modifier.size(14.dp),
                    tint = Color.White
                )
            }
        }
    }
}

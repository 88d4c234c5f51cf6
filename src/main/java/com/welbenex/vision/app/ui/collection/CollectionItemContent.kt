/*
 * Renders one row of a reorderable collection list and connects its drag, click, edit and delete
 * callbacks. The drag state lives in the shared draggedIndex and dragOffsetY holders, so every row
 * reads and writes the same values. Drag start marks this row, each drag delta adds to the offset
 * and may swap rows through the view model, and drag end clears the state and saves the order.
 * Callbacks are remembered with keys, so rows keep the same lambdas across recompositions.
 */
package com.welbenex.vision.app.ui.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welbenex.vision.app.data.model.Collection

internal class CollectionItemContent(
    private val items: List<Collection>,
    private val dragThresholdPx: Float,
    private val viewModel: CollectionListViewModel,
    private val collections: List<Collection>,
    private val uiState: State<CollectionListUiState>,
    private val onNavigateToDetail: (Collection) -> Unit,
    private val draggedIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
    private val collectionToEdit: MutableState<Collection?>,
    private val collectionToDelete: MutableState<Collection?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val collection = items[index]
        val isDraggedCurrent = draggedIndex.value == index
        val currentDragOffset = dragOffsetY.floatValue

        // Keyed on index, so a row that moves to a new position gets a start handler that marks
        // that new position.
        val handleDragStart = remember(index) {
            {
                draggedIndex.value = index
                dragOffsetY.floatValue = 0f
                Unit
            }
        }
        // Reads draggedIndex when called, not the captured index, so after a swap the same gesture
        // keeps tracking the moved row.
        val handleDrag = remember(dragThresholdPx, viewModel, collections) {
            { delta: Float ->
                draggedIndex.value?.let { idx ->
                    dragOffsetY.floatValue += delta
                    // Swap with the neighbour once the accumulated offset passes the threshold
                    if (idx > 0 && dragOffsetY.floatValue < -dragThresholdPx) {
                        // With a threshold of 40 and the dragged row at index 3, an offset of -45
                        // moves it to index 2. The offset then resets to 0, so the next swap needs
                        // another 40.
                        val newIdx = idx - 1
                        viewModel.moveCollection(idx, newIdx)
                        draggedIndex.value = newIdx
                        dragOffsetY.floatValue = 0f
                    } else if (idx < collections.size - 1 && dragOffsetY.floatValue > dragThresholdPx) {
                        val newIdx = idx + 1
                        viewModel.moveCollection(idx, newIdx)
                        draggedIndex.value = newIdx
                        dragOffsetY.floatValue = 0f
                    }
                }
                Unit
            }
        }
        val handleDragEnd = remember(uiState, viewModel) {
            {
                // Reads uiState when the drag ends, not when the lambda was remembered, so the
                // list sent is the current one.
                val allCollections = uiState.value.collections
                draggedIndex.value = null
                dragOffsetY.floatValue = 0f
                viewModel.saveOrderToBackend(allCollections)
                Unit
            }
        }
        val onItemClickRemember = remember(onNavigateToDetail, collection) {
            { onNavigateToDetail(collection) }
        }
        // Edit and delete only record the target collection, leaving any follow-up action to
        // whatever observes these holders.
        val onEditRemember = remember(collection) {
            { collectionToEdit.value = collection }
        }
        val onDeleteRemember = remember(collection) {
            { collectionToDelete.value = collection }
        }

        CollectionItem(
            collection = collection,
            isDraggedCurrent = isDraggedCurrent,
            currentDragOffset = currentDragOffset,
            onDragStart = handleDragStart,
            onDrag = handleDrag,
            onDragEnd = handleDragEnd,
            onItemClick = onItemClickRemember,
            onEdit = onEditRemember,
            onDelete = onDeleteRemember
        )
    }
}

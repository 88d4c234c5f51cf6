/*
 * Composes one draggable row of a collection's post list and wires up its gestures. A drag start
 * records the row's index in the shared draggedIndex state. Each drag delta adds to dragOffsetY;
 * once the offset passes the pixel threshold, the post moves one slot through the view model and
 * draggedIndex follows it. Drag end clears both states and sends the full id-to-position order.
 * Clicks go to onPostClick, remove requests go to postToRemove, and the last row asks the view
 * model to load more.
 */
package com.welbenex.vision.app.ui.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.welbenex.vision.app.data.model.Post

/**
 * draggedIndex, dragOffsetY and postToRemove are state holders that every row built from this
 * object reads and writes, so one drag is tracked across all rows.
 */
class CollectionPostItemContent(
    private val items: List<Post>,
    private val dragThresholdPx: Float,
    private val viewModel: CollectionDetailViewModel,
    private val posts: List<Post>,
    private val onPostClick: (Post) -> Unit,
    private val draggedIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
    private val postToRemove: MutableState<Post?>,
    private val state: State<CollectionDetailUiState>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changedMask: Int,
    ) {
        var changedMask = changedMask
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        if (changedMask and 6 == 0) {
            changedMask = changedMask or 
                (if (composer.changed(scope)) 4 else 2)
        }
        if (changedMask and 48 == 0) {
            changedMask = changedMask or 
                (if (composer.changed(index)) 32 else 16)
        }
        if ((changedMask and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1091073711,
                changedMask,
                -1,
                "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)"
            )
        }
        val post = items[index]
        composer.startReplaceGroup(-1495998320)
        sourceInformation(
            composer, 
            "CN(index,post)*187@8081L145,191@8269L893,205@9208L333,211@9585L21,212@9651L23,183@7843L1861:CollectionDetailScreen.kt#hrjuif"
        )
        // Reading these state values during composition makes this row recompose whenever a drag
        // moves or changes index.
        val draggedIndexValue = draggedIndex.value
        // Only the row whose index equals draggedIndex is marked as dragging; a null draggedIndex
        // marks none.
        val isDragging = draggedIndexValue != null && draggedIndexValue == index
        val dragOffset = dragOffsetY.floatValue
        sourceInformationMarkerStart(
            composer, 
            1475768459, 
            "CC(remember):CollectionDetailScreen.kt#9igjgp"
        )
        // Decides from the index bits. Same (16) gives 16 xor 48 = 32, so the lambda is kept.
        // Changed (32) fails the first test, and the second test rebuilds it. Only an unset 0
        // falls through to composer.changed(index).
        val invalid = if ((changedMask and 112 xor 48) > 32 && composer.changed(index)) true 
            else (changedMask and 48 == 32)
        val rememberedValue = composer.rememberedValue()
        val onDragStart = (if (invalid || rememberedValue === Composer.Companion.Empty) {
            val value: () -> Unit =  {
                draggedIndex.value = index
                dragOffsetY.floatValue = 0f
            }
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue
        }) as () -> Unit
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(
            composer, 
            1475775223, 
            "CC(remember):CollectionDetailScreen.kt#9igjgp"
        )
        // The drag lambda reads draggedIndex when it is called, so it is keyed on the threshold,
        // the view model and the posts list rather than on index.
        val invalid1 = composer.changed(dragThresholdPx) or 
            composer.changedInstance(viewModel) or 
            composer.changedInstance(posts)
        val rememberedValue1 = composer.rememberedValue()
        val onDrag = (if (invalid1 || rememberedValue1 === Composer.Companion.Empty) {
            // Moves the dragged post one slot once the accumulated offset passes the threshold.
            val value: (Float) -> Unit =  { delta ->
                val current = draggedIndex.value
                if (current != null) {
                    dragOffsetY.floatValue = dragOffsetY.floatValue + delta
                    // Example with a threshold of 40: at index 3, deltas of -15 and -30 make the
                    // offset -45. The post then moves to 2 and the offset restarts at 0. A delta
                    // moves at most one slot, and any leftover offset is dropped.
                    if (current > 0 && dragOffsetY.floatValue < -dragThresholdPx) {
                        val target = current - 1
                        viewModel.movePost(current, target)
                        draggedIndex.value = target
                        dragOffsetY.floatValue = 0f
                    } else if (current < posts.size - 1 && dragOffsetY.floatValue > dragThresholdPx) {
                        // Index posts.size - 1 is the last slot, so a downward move stops there,
                        // just as an upward move stops at 0.
                        val target = current + 1
                        viewModel.movePost(current, target)
                        draggedIndex.value = target
                        dragOffsetY.floatValue = 0f
                    }
                }
            }
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue1
        }) as (Float) -> Unit
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(
            composer, 
            1475804711, 
            "CC(remember):CollectionDetailScreen.kt#9igjgp"
        )
        val invalid2 = composer.changedInstance(viewModel)
        val rememberedValue2 = composer.rememberedValue()
        // Builds the order from the view model's current uiState posts, not from the posts field.
        // It clears drag state before calling reorderPosts. For example, posts with ids 7 then 9
        // give [(7, 0), (9, 1)].
        val onDragEnd = (if (invalid2 || rememberedValue2 === Composer.Companion.Empty) {
            // Persists the current order as (post id, position) pairs.
            val value: () -> Unit =  {
                val order = viewModel.uiState.value.posts.mapIndexed { position, item -> item.id to position }
                draggedIndex.value = null
                dragOffsetY.floatValue = 0f
                viewModel.reorderPosts(order)
            }
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue2
        }) as () -> Unit
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(
            composer, 
            1475816463, 
            "CC(remember):CollectionDetailScreen.kt#9igjgp"
        )
        // Rebuilt when the click handler or the post instance changes, so the forwarded post
        // follows the current item.
        val invalid3 = composer.changed(onPostClick) or 
            composer.changedInstance(post)
        val rememberedValue3 = composer.rememberedValue()
        val onClick = (if (invalid3 || rememberedValue3 === Composer.Companion.Empty) {
            val value: () -> Unit =  { onPostClick(post) }
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue3
        }) as () -> Unit
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(
            composer, 
            1475818577, 
            "CC(remember):CollectionDetailScreen.kt#9igjgp"
        )
        val invalid4 = composer.changedInstance(post)
        val rememberedValue4 = composer.rememberedValue()
        val onRemove = (if (invalid4 || rememberedValue4 === Composer.Companion.Empty) {
            // Only records the post in postToRemove; nothing is removed here.
            val value: () -> Unit =  { postToRemove.value = post }
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue4
        }) as () -> Unit
        sourceInformationMarkerEnd(composer)
        // A $default of 256 is bit 8, the ninth parameter, so the null modifier takes its default.
        CollectionPostItem(
            post = post,
            isDragging = isDragging,
            dragOffsetY = dragOffset,
            onDragStart = onDragStart,
            onDrag = onDrag,
            onDragEnd = onDragEnd,
            onClick = onClick,
            onRemove = onRemove,
            modifier = null,
            composer = composer,
            `$changed` = 0,
            `$default` = 256
        )
        // Reaching the last item requests the next page of posts.
        if (index == state.value.posts.size - 1) {
            // Runs on every recomposition of the last item. Reading state.value here subscribes
            // the row to state changes.
            viewModel.loadMore()
        }
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

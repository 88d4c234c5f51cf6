/*
 * Composes one row of the add-post picker list. It reads the post at the given index, works out
 * whether that post is already in the collection and whether an action on it is pending, and hands
 * AddPostPickerRow a remembered toggle callback. The callback calls the view model's
 * removePostFromPicker or addPost. The last row also asks the view model for more picker posts.
 */
package com.welbenex.vision.app.ui.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.welbenex.vision.app.data.model.Post

class AddPostPickerSheetItem(
    private val items: List<Post>,
    private val collectionPostIds: Set<Int>,
    private val state: CollectionDetailUiState,
    private val viewModel: CollectionDetailViewModel,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changedMask: Int,
    ) {
        var changedMask = changedMask
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        // Bits 6 hold the change state of scope. When the caller left them 0, the composer is
        // asked, and 4 (changed) or 2 (same) is recorded.
        if (changedMask and 6 == 0) {
            changedMask = changedMask or 
                (if (composer.changed(scope)) 4 else 2)
        }
        if (changedMask and 48 == 0) {
            changedMask = changedMask or 
                (if (composer.changed(index)) 32 else 16)
        }
        // Skips only if the masked bits equal 146 and the composer allows skipping. That needs
        // scope same (2), index same (16), the 128 bit set by the caller and bit 0 clear.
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
        composer.startReplaceGroup(1840887585)
        sourceInformation(
            composer, 
            "CN(index,post)*406@17488L290,402@17239L573:CollectionDetailScreen.kt#hrjuif"
        )
        val inCollection = collectionPostIds.contains(post.id)
        val isActionLoading = state.pickerActionLoadingIds.contains(post.id)
        sourceInformationMarkerStart(
            composer, 
            -356245485, 
            "CC(remember):CollectionDetailScreen.kt#9igjgp"
        )
        // Uses non-short-circuit or, so every changed call runs and records its value. The lambda
        // is rebuilt when any of the four inputs differs; otherwise the stored one is reused.
        val invalid = composer.changed(isActionLoading) or composer.changed(inCollection) or 
            composer.changedInstance(viewModel) or 
            composer.changedInstance(post)
        val rememberedValue = composer.rememberedValue()
        val onAction = (if (invalid || rememberedValue === Composer.Companion.Empty) {
            // Toggles the post's membership unless an action on it is still running.
            val value: () -> Unit =  remember@{
                if (isActionLoading) return@remember
                if (inCollection) {
                    viewModel.removePostFromPicker(post)
                } else {
                    viewModel.addPost(post)
                }
            }
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue
        }) as () -> Unit
        sourceInformationMarkerEnd(composer)
        // A $default of 16 is bit 4, the fifth parameter, so the null modifier is replaced by its
        // default.
        AddPostPickerRow(
            post = post,
            inCollection = inCollection,
            isActionLoading = isActionLoading,
            onAction = onAction,
            modifier = null,
            composer = composer,
            `$changed` = 0,
            `$default` = 16
        )
        // Reaching the last row requests the next page of picker posts.
        if (index == state.pickerPosts.size - 1) {
            // Runs during composition, so it repeats each time the last row recomposes. The check
            // uses the size of state.pickerPosts rather than items.
            viewModel.loadMorePicker()
        }
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

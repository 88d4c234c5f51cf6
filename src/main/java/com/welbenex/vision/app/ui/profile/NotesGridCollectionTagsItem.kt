/*
 * Supplies the collection tags row as one item of the notes staggered grid, passing the collection
 * list, the selected collection id and both callbacks straight to CollectionTagsRow unchanged.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

import com.welbenex.vision.app.data.model.Collection

/**
 * Content of the collection tags item in NotesGrid.
 */
@Composable
internal fun LazyStaggeredGridItemScope.NotesGridCollectionTagsItem(
    collections: List<Collection>,
    selectedCollectionId: Int?,
    onManageClick: () -> Unit,
    onSelectCollection: (Int) -> Unit,
    
) {
    CollectionTagsRow(
        collections = collections,
        selectedCollectionId = selectedCollectionId,
        onManageClick = onManageClick,
        onSelectCollection = onSelectCollection
    )
}

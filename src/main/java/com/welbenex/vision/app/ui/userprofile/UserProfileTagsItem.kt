/*
 * Composes the collection tags row with 16dp horizontal padding, passing the collections, the
 * selected id and the selection callback through unchanged.
 */
package com.welbenex.vision.app.ui.userprofile

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Collection

/**
 * A null selectedCollectionId is handed on as is; how it is shown is decided by
 * UserProfileCollectionTagsRow.
 */
private class UserProfileTagsItem(
    private val collections: List<Collection>,
    private val selectedCollectionId: Int?,
    private val onSelectCollection: (Int?) -> Unit
) {
    @Composable
    fun Content() {
        UserProfileCollectionTagsRow(
            collections = collections,
            selectedCollectionId = selectedCollectionId,
            onSelectCollection = onSelectCollection,
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}

/*
 * Marks one collection as pending deletion: invoking the action writes it into the shared
 * collectionToDelete state, replacing any earlier selection, so readers of that state recompose.
 */
package com.welbenex.vision.app.ui.collection

import androidx.compose.runtime.MutableState
import com.welbenex.vision.app.data.model.Collection

private class SelectCollectionToDeleteAction(
  private val collection: Collection,
  private val collectionToDelete: MutableState<Collection?>
) : Function0<Unit> {
  override operator fun invoke() {
                                                        collectionToDelete.value = collection
                                                    }
}

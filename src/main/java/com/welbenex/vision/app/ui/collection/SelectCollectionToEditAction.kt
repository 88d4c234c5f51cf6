/*
 * Marks one collection for editing: invoking the action writes it into the shared collectionToEdit
 * state, replacing any earlier selection, so readers of that state recompose.
 */
package com.welbenex.vision.app.ui.collection

import androidx.compose.runtime.MutableState
import com.welbenex.vision.app.data.model.Collection

private class SelectCollectionToEditAction(
  private val collection: Collection,
  private val collectionToEdit: MutableState<Collection?>
) : Function0<Unit> {
  override operator fun invoke() {
                                                        collectionToEdit.value = collection
                                                    }
}

/*
 * Binds one collection to the detail-navigation callback, giving a no-argument action that passes
 * that collection to onNavigateToDetail each time it is invoked.
 */
package com.welbenex.vision.app.ui.collection

import com.welbenex.vision.app.data.model.Collection

private class OpenCollectionDetailAction(
  private val onNavigateToDetail: ((Collection) -> Unit),
  private val collection: Collection
) : Function0<Unit> {
  override operator fun invoke() {
                                                    onNavigateToDetail(collection)
                                                }
}

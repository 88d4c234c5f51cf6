/*
 * Chooses the content of the create-collection button from shared UI state: a small progress
 * spinner while isCreating is true, otherwise a plus icon. The state holder is passed in rather
 * than a plain value, so the choice is made at draw time.
 */
package com.welbenex.vision.app.ui.collection

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class CreateCollectionButtonIcon(private val state: State<CollectionListUiState>) {
  @Composable
operator fun invoke() {
                                                // Reading state.value inside the composable
                                                // subscribes it to the state, so a change to
                                                // isCreating makes Compose redraw this content with
                                                // the other branch.
                                                val isCreating = state.value.isCreating
                                                if (isCreating) {
                                                    // The spinner is fixed at 24dp, the usual Material
                                                    // icon size, and drawn in white.
                                                    CircularProgressIndicator(
                                                        modifier = Modifier.size(24.dp),
                                                        color = Color.White
                                                    )
                                                } else {
                                                    // Only the icon carries a content description for
                                                    // accessibility; the spinner has none.
                                                    Icon(
                                                        imageVector = Icons.Default.Add,
                                                        contentDescription = "新建合集"
                                                    )
                                                }
                                            }
}

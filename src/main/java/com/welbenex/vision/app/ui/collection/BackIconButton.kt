/*
 * Renders a back-arrow icon button as a callable object; calling it draws the button, and each tap
 * runs the supplied onNavigateBack callback unchanged.
 */
package com.welbenex.vision.app.ui.collection

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackIconButton(private val onNavigateBack: (() -> Unit)) {
  @Composable
operator fun invoke() {
                    IconButton(onClick = onNavigateBack) {
                        // The auto-mirrored arrow flips to point the other way in right-to-left
                        // layouts.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
                }
}

/*
 * Back arrow icon button that hands each click to the caller's onNavigateBack.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
private fun SettingsScreenBackButton(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack) {
        // AutoMirrored flips the arrow in right-to-left layouts, and the string is its content
        // description.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
    }
}

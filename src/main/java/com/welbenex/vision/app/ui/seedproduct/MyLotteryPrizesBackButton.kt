/*
 * Renders a back-arrow icon button that calls the supplied onBack lambda when clicked.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Holds no state of its own, so each recomposition rebuilds the button from onBack alone.
 */
@Composable
internal fun MyLotteryPrizesBackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        },
    )
}

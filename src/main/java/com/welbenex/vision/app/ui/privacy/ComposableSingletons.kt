/*
 * Defines two reusable composable contents for a row, each showing one fixed Chinese label:
 * "disagree" and "agree".
 */
package com.welbenex.vision.app.ui.privacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletons {

    internal val `lambda-1203645199`: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "不同意"
        )
    }
    internal val `lambda_-1239253935`: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "同意"
        )
    }
}

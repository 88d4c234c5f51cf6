/*
 * Two stored RowScope composable lambdas each render one fixed label: the first declining, the
 * second agreeing.
 */
package com.welbenex.vision.app.ui.privacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(text = "不同意")
    }

internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(text = "同意")
    }

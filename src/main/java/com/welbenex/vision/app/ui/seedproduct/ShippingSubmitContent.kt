/*
 * Shows the inner content of the submit button: a small spinner while a submission runs, otherwise
 * a text label, both in brand red.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.brandRed

@Composable
internal fun RowScope.ShippingSubmitContent(submitting: Boolean) {
    // Only one of the two branches is drawn in each composition.
    if (submitting) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = brandRed)
    } else {
        Text("提交", color = brandRed)
    }
}

/*
 * Draws a text button that opens the drawer by setting the shared visibility state to true. The
 * supplied content becomes the button's label.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TopAppBarDrawerButton(
    private val drawerVisible: MutableState<Boolean>,
    private val content: @Composable RowScope.() -> Unit,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Without keys, the remembered lambda keeps the drawerVisible state captured on first
        // composition.
        val onClick = remember { { drawerVisible.value = true } }
        TextButton(onClick = onClick, content = content)
    }
}

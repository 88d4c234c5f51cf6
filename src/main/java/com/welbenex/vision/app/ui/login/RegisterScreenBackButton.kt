/*
 * Back arrow icon button tinted with the primary text colour that calls the login navigation
 * callback when clicked; the auto-mirrored arrow flips in right-to-left layouts.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welbenex.vision.app.ui.theme.textPrimary

/**
 * 注册页返回按钮。
 */
@Composable
internal fun RegisterScreenBackButton(onNavigateToLogin: () -> Unit) {
    // The modifier is empty and enabled is fixed at true, so the button always accepts clicks.
    IconButton(
        onClick = onNavigateToLogin,
        modifier = Modifier,
        enabled = true,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = textPrimary) }
    )
}

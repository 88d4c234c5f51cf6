/*
 * Composable lambdas for a help-document screen: a back-arrow icon, a retry label and a title
 * text, each built once at top level so every use shares one instance.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val lambda912685024: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }

/**
 * The RowScope receiver lets this be passed straight in as a Material3 Button's content slot.
 */
internal val lambda_6295771: @Composable RowScope.() -> Unit = { Text("重试") }

internal val lambda584489793: @Composable () -> Unit = { Text("帮助文档") }

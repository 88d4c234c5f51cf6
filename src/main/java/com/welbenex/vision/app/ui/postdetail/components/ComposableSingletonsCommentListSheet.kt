/*
 * Holds one reusable composable lambda that draws the Material close icon.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The content description is the text screen readers announce for the icon.
 */
internal val closeIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "关闭") }

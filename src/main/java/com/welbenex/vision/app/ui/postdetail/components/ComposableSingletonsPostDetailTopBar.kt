/*
 * Provides three reusable composable lambdas that draw back, share and more-options icons for a
 * top bar.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The AutoMirrored variant flips the arrow in right-to-left layouts.
 */
internal val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }

internal val shareIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Share, contentDescription = "分享") }

/**
 * Draws the vertical three-dot icon, and like the others its description is read by screen
 * readers.
 */
internal val moreIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.MoreVert, contentDescription = "更多") }
